/*
 * Two parallel arrays of the same length i, holding values and slot handles.
 */
package unnamed;

public final class SlotArrays {
    public final Object[] values;
    public final SlotHandle[] handles;

    public SlotArrays(CoroutineContext coroutineContext, int i) {
        values = new Object[i];
        handles = new SlotHandle[i];
    }
}
