/*
 * Base for a future completed once from inside: set, setException or cancel store the outcome in
 * first, wake the threads blocked in get and run the listeners added so far on their executors.
 * head and tail are the listener and waiter slots AppUtils2's compare-and-set helpers work on;
 * this base guards its state with its own monitor.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TaskHolder implements ListenableFuture, ErrorSink {
    private static final Object NULL = new Object();

    /**
     * null while pending; then NULL for a null value, the value, a Failure or a CancelledState.
     */
    public volatile Object first;
    public volatile HeadNode head;
    public volatile TailNode tail;
    private final ArrayList<Object[]> listeners = new ArrayList<>();

    private static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    protected boolean set(Object value) {
        return complete(value == null ? NULL : value);
    }

    protected boolean setException(Throwable throwable) {
        return complete(new Failure(throwable));
    }

    /**
     * Fails this future with an error that could not reach the caller, such as a rejected task.
     */
    @Override
    public void onError(Throwable error) {
        setException(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelledState(mayInterruptIfRunning, new CancellationException("Future.cancel() was called.")));
    }

    /**
     * Called after a cancel that asked for interruption; the base does nothing.
     */
    protected void interruptTask() {
    }

    @Override
    public boolean isCancelled() {
        return first instanceof CancelledState;
    }

    @Override
    public boolean isDone() {
        return first != null;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (first == null) {
                listeners.add(new Object[] {listener, executor});
                return;
            }
        }
        execute(listener, executor);
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (first == null) {
                wait();
            }
        }
        return report(first);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (first == null) {
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    throw new TimeoutException("Waited " + timeout + " " + unit.toString().toLowerCase() + " for " + this);
                }
                TimeUnit.NANOSECONDS.timedWait(this, remaining);
            }
        }
        return report(first);
    }

    private static Object report(Object state) throws ExecutionException {
        if (state instanceof CancelledState) {
            CancellationException cause = new CancellationException("Task was cancelled.");
            cause.initCause(((CancelledState) state).cause);
            throw cause;
        }
        if (state instanceof Failure) {
            throw new ExecutionException(((Failure) state).exception);
        }
        return state == NULL ? null : state;
    }

    private boolean complete(Object state) {
        Object[][] toRun;
        synchronized (this) {
            if (first != null) {
                return false;
            }
            first = state;
            notifyAll();
            toRun = listeners.toArray(new Object[0][]);
            listeners.clear();
        }
        if (state instanceof CancelledState && ((CancelledState) state).wasInterrupted) {
            interruptTask();
        }
        for (Object[] entry : toRun) {
            execute((Runnable) entry[0], (Executor) entry[1]);
        }
        return true;
    }

    private static void execute(Runnable listener, Executor executor) {
        try {
            executor.execute(listener);
        } catch (RuntimeException e) {
            // A failing executor must not keep the remaining listeners from running.
        }
    }

    @Override
    public String toString() {
        Object state = first;
        String status = state == null ? "PENDING" : state instanceof CancelledState ? "CANCELLED" : state instanceof Failure ? "FAILURE, cause=[" + ((Failure) state).exception + "]" : "SUCCESS, result=[" + (state == NULL ? null : state) + "]";
        return super.toString() + "[status=" + status + "]";
    }
}
