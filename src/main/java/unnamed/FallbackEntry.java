/*
 * Finishing state of a ChainedFuture: handlers is the head of the chain of child jobs it waits for
 * before it completes.
 */
package unnamed;

public final class FallbackEntry {
    public final FallbackKey handlers;

    public FallbackEntry(FallbackKey handlers) {
        this.handlers = handlers;
    }
}
