/*
 * Executor that forwards each task to a delegate. If the delegate rejects a task, the
 * RejectedExecutionException goes to the ErrorSink instead of the caller. Any other exception
 * still propagates.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class FallbackExecutor implements Executor {
    public final Executor delegate;
    public final ErrorSink errorHandler;

    public FallbackExecutor(Executor delegate, ErrorSink errorHandler) {
        this.delegate = delegate;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void execute(Runnable command) {
        try {
            delegate.execute(command);
        } catch (RejectedExecutionException ex) {
            errorHandler.onError(ex);
        }
    }
}
