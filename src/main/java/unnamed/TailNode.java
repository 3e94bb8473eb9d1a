/*
 * Entry of a future's waiter stack: the parked thread and the next waiter. EMPTY is the tombstone
 * left in place once the waiters have been released.
 */
package unnamed;

public final class TailNode {
    public static final TailNode EMPTY = new TailNode();
    public volatile Thread thread;
    public volatile TailNode next;
}
