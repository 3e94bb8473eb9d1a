/*
 * Wraps a throwable raised by a coroutine dispatcher, builds a message that names the dispatcher
 * and the context, and returns the wrapped throwable from getCause.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

// Exception wrapper signalling that an exception was thrown while dispatching coroutine
public final class CoroutineDispatchException extends Exception {
    public final Throwable cause;

    @Override
    public final Throwable getCause() {
        return this.cause ;
    }

    public CoroutineDispatchException(Throwable previousException, AbstractDispatcher dispatcher, CoroutineContext coroutineContext) {
        super("Coroutine dispatcher " + dispatcher + " threw an exception, context = " + coroutineContext, previousException);
        this.cause = previousException;
    }
}
