/*
 * Wraps a continuation together with a dispatcher and decides on each resumeWith how the result is
 * delivered. If the dispatcher asks for dispatch, the result is stored and this object is handed
 * to it; takeState later returns that stored result and resets it. If the current event loop is
 * already running unconfined work, the resume is queued on its unconfined queue. Otherwise the
 * continuation is resumed right here with its thread context elements installed, and queued
 * unconfined events are then drained.
 */
package unnamed;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.internal.ThreadContextKt;

public final class DispatchedContinuation extends DispatchedTask implements CoroutineStackFrame, Continuation {
    public static final long stateOffset;
    private volatile Object _reusableCancellableContinuation$volatile;
    public final AbstractDispatcher dispatcher;
    public static final Marker UNDEFINED = new Marker("UNDEFINED", (byte) 0);
    public final BaseContinuationImpl continuation;
    /**
     * The state waiting for a dispatched run, or UNDEFINED when none is pending.
     */
    public Object result;
    public final Object countOrElement;

    static {
        try {
            stateOffset = UnsafeAccess.unsafe.objectFieldOffset(DispatchedContinuation.class.getDeclaredField("_reusableCancellableContinuation$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public DispatchedContinuation(AbstractDispatcher dispatcher, BaseContinuationImpl continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        this.result = UNDEFINED;

        CoroutineContext ctx = continuation.getContext();
        // The context's thread elements are looked up once here and reused on every inline resume.
        this.countOrElement = ThreadContextKt.threadContextElements(ctx);
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        return this.continuation;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext ctx = this.continuation.getContext();
        return ctx;
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable exOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        // The stored paths keep a failure as an ExceptionResult, while the inline path below
        // resumes with the original result.
        Object state = exOrNull == null ? result : new CompletedExceptionally(exOrNull, false);
        AbstractDispatcher dispatcher = this.dispatcher;
        BaseContinuationImpl continuation = this.continuation;
        CoroutineContext context = continuation.getContext();

        boolean dispatchNeeded;
        try {
            dispatchNeeded = dispatcher.isDispatchNeeded(context);
        } catch (Throwable e) {
            // A failing isDispatchNeeded is rethrown as CoroutineDispatchException, which
            // AppUtils2.runCoroutine catches to complete its scope with the original cause.
            throw sneakyThrow(new CoroutineDispatchException(e, dispatcher, context));
        }

        if (dispatchNeeded) {
            this.result = state;
            this.resumeMode = 0;
            dispatcher.dispatch(context, this);
            return;
        }

        EventLoop eventLoop = ThreadLocalEventLoop.currentEventLoop();
        // an unconfined loop is already running on this thread: queue instead of nesting
        if (eventLoop.unconfinedCount >= 4294967296L) {
            this.result = state;
            this.resumeMode = 0;

            UnconfinedQueue queue = eventLoop.unconfinedQueue;
            if (queue == null) {
                queue = new UnconfinedQueue();
                eventLoop.unconfinedQueue = queue;
            }

            queue.addLast(this);
            return;
        }

        // The use count is raised before the inline run and lowered in finally, even when the
        // resume throws.
        eventLoop.incrementUseCount(true);
        try {
            Object oldValue = ThreadContextKt.updateThreadContext(context, this.countOrElement);
            try {
                continuation.resumeWith(result);
            } finally {
                // The thread context is restored even when the resume throws.
                ThreadContextKt.restoreThreadContext(context, oldValue);
            }
            // Events queued by nested resumes during this call are drained here on the same thread
            // until none remain.
            while (eventLoop.processUnconfinedEvent()) {
            }
        } catch (Throwable e) {
            // Failures from the resume or the drain go to handleException rather than to the
            // caller.
            handleException(e);
        } finally {
            eventLoop.decrementUseCount();
        }
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    @Override
    public final Continuation getDelegate() {
        return this;
    }

    @Override
    public final Object takeState() {
        Object result = this.result;
        // Resetting to UNDEFINED keeps one stored state from being delivered twice.
        this.result = UNDEFINED;
        return result;
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + AppUtils2.toStringOf(this.continuation) + "]";
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
