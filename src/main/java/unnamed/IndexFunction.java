/*
 * Two-argument function whose behaviour depends on kind. Kinds 0 and 1 read a flat int array as a
 * 32-wide grid, taking the arguments in either order. Any other kind searches a CharSequence for
 * any of the data characters.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.text.StringsKt;

public final class IndexFunction implements Function2 {
    public final byte kind;
    public final Object data;

    public IndexFunction(final Object data, final byte kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public Object invoke(final Object l, final Object r) {
        switch (kind) {
            // Example: l 2 and r 3 read index 2×32+3 = 67; kind 1 with the same arguments reads
            // 2+3×32 = 98.
            case (byte) 0: return ((int[]) data)[(Integer) l * 32 + (Integer) r];
            case (byte) 1: return ((int[]) data)[(Integer) l + (Integer) r * 32];
            default: {
                CharSequence s = (CharSequence) l;
                s.getClass();
                int at = StringsKt.indexOfAny(s, (char[]) data, (Integer) r, false);
                // A match is returned as a one-character Pair at its index; no match gives
                // null.
                return at < 0 ? null : new Pair(at, 1);
            }
        }
    }
}
