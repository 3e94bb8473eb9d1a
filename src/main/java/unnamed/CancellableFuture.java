/*
 * Reports cancellation when the inherited state holds a CancelledState.
 */
package unnamed;

public abstract class CancellableFuture extends TaskHolder implements Cancellable {
    @Override
    public final boolean isCancelled() {
        return this.first instanceof CancelledState;
    }
}
