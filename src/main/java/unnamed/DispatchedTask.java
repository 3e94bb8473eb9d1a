/*
 * Runnable form of a continuation resume handed to a dispatcher or an unconfined queue. run takes
 * the stored state from the DispatchedContinuation and resumes its continuation with it, with the
 * context's thread elements installed; a stored CompletedExceptionally resumes with its cause.
 */
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.ThreadContextKt;

public abstract class DispatchedTask implements Runnable {
    public int resumeMode;

    public DispatchedTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    public abstract Continuation getDelegate();

    public abstract Object takeState();

    /**
     * Reports a failure thrown while resuming to the context's exception handling.
     */
    public final void handleException(Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(getDelegate().getContext(), exception);
    }

    @Override
    public final void run() {
        try {
            DispatchedContinuation delegate = (DispatchedContinuation) getDelegate();
            Continuation continuation = delegate.continuation;
            CoroutineContext context = continuation.getContext();
            Object state = takeState();
            Object oldValue = ThreadContextKt.updateThreadContext(context, delegate.countOrElement);
            try {
                continuation.resumeWith(state instanceof CompletedExceptionally ? new Result.Failure(((CompletedExceptionally) state).cause) : state);
            } finally {
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
        } catch (Throwable e) {
            handleException(e);
        }
    }
}
