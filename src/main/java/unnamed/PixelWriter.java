/*
 * Three-argument writer into a flat int array read as a 32-wide grid, the counterpart of
 * IndexFunction kinds 0 and 1: kind 0 stores the value at l×32+r, kind 1 at l+r×32.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class PixelWriter implements Function3 {
    public final int[] data;
    public final byte kind;

    public PixelWriter(int[] data, byte kind) {
        this.data = data;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object l, Object r, Object value) {
        if (kind == 0) {
            data[(Integer) l * 32 + (Integer) r] = (Integer) value;
        } else {
            data[(Integer) l + (Integer) r * 32] = (Integer) value;
        }
        return Unit.INSTANCE;
    }
}
