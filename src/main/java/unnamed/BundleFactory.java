/*
 * Shared static helpers and sentinel markers. UNDECIDED marks a completion still waiting for
 * children; COMPLETING_ALREADY and COMPLETING_RETRY are the answers of a completion attempt.
 */
package unnamed;

public final class BundleFactory {
    public static final Marker UNDECIDED = new Marker("COMPLETING_WAITING_CHILDREN", (byte) 0);
    public static final Marker COMPLETING_ALREADY = new Marker("COMPLETING_ALREADY", (byte) 0);
    public static final Marker COMPLETING_RETRY = new Marker("COMPLETING_RETRY", (byte) 0);

    /** Throws NullPointerException naming the index of the first null element. */
    public static Object[] checkElementsNotNull(Object[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) throw new NullPointerException("at index " + i);
        }
        return array;
    }
}
