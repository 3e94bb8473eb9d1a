/*
 * Two parallel arrays of the given size, holding values and slot handles.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public final class SlotArrays {
    public final Object[] values;
    public final ThreadContextElement[] handles;

    public SlotArrays(CoroutineContext coroutineContext, int size) {
        values = new Object[size];
        handles = new ThreadContextElement[size];
    }
}
