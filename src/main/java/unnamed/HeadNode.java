/*
 * Head entry of a future's listener stack. EMPTY is the tombstone left in place once the listeners
 * have been taken, so no listener is added after completion.
 */
package unnamed;

public final class HeadNode {
    public static final HeadNode EMPTY = new HeadNode();
}
