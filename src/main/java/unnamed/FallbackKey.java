/*
 * Node of a chain of child jobs: the head of the chain (held by a FallbackEntry), a child job that
 * a ChainedFuture waits for, or a closing ListClosed marker. setFailure on the head appends such a
 * marker, closing the chain for the given kind bits; it is not appended twice for the same kinds.
 */
package unnamed;

import kotlinx.coroutines.Job;

public class FallbackKey {
    public final Job child;
    public volatile FallbackKey next;

    public FallbackKey(Job child) {
        this.child = child;
    }

    public final synchronized void setFailure(ListClosed marker, int kinds) {
        FallbackKey tail = this;
        while (tail.next != null) {
            tail = tail.next;
            if (tail instanceof ListClosed && (((ListClosed) tail).kinds & kinds) == kinds) return;
        }
        tail.next = marker;
    }
}
