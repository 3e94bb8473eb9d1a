/*
 * Marker node that closes a FallbackKey chain for the handler kinds in its bits (2 = completion
 * handlers). It holds no child job, so chain walks pass over it.
 */
package unnamed;

public final class ListClosed extends FallbackKey {
    public final int kinds;

    public ListClosed(int kinds) {
        super(null);
        this.kinds = kinds;
    }
}
