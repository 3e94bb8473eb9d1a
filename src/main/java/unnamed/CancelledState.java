/*
 * Result stored in a TaskHolder that was cancelled: whether it was cancelled with interruption,
 * and the CancellationException handed to callers of get.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelledState {
    public final boolean wasInterrupted;
    public final CancellationException cause;

    public CancelledState(boolean wasInterrupted, CancellationException cause) {
        this.wasInterrupted = wasInterrupted;
        this.cause = cause;
    }
}
