/*
 * Two parallel arrays of the same length i, holding values and slot handles.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public final class SlotArrays {
    public final Object[] values;
    public final ThreadContextElement[] handles;

    public SlotArrays(CoroutineContext coroutineContext, int i) {
        values = new Object[i];
        handles = new ThreadContextElement[i];
    }
}
