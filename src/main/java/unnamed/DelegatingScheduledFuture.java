/*
 * Presents a TaskHolder and a scheduler's ScheduledFuture as one listenable scheduled future.
 * Results, done and cancelled state, listeners and toString come from the holder; delay and
 * ordering come from the scheduled future. Cancelling reaches the holder first and reaches the
 * scheduled task only if that succeeded.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingScheduledFuture implements ScheduledFuture, ListenableFuture, Future {
    public final TaskHolder future;
    public final ScheduledFuture scheduledFuture;

    public DelegatingScheduledFuture(TaskHolder future, ScheduledFuture scheduledFuture) {
        this.future = future;
        this.scheduledFuture = scheduledFuture;
    }

    @Override
    public final void addListener(Runnable runnable, Executor executor) {
        future.addListener(runnable, executor);
    }

    /**
     * Cancels only the holder; cancel uses its result to decide whether to stop the scheduled task
     * as well.
     */
    public final boolean cancelFuture(boolean mayInterruptIfRunning) {
        return this.future.cancel(mayInterruptIfRunning);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // If the holder was already done or cancelled, false is returned and the scheduled task is
        // left untouched; the scheduled future's own cancel result is ignored.
        boolean cancelFuture = cancelFuture(mayInterruptIfRunning);
        if (cancelFuture) {
            this.scheduledFuture.cancel(mayInterruptIfRunning);
        }
        return cancelFuture;
    }

    @Override
    public final int compareTo(Object obj) {
        // Comparison is by remaining delay, taken from the scheduled future; an argument that is
        // not Delayed fails with ClassCastException.
        Delayed delayed = (Delayed) obj;
        return this.scheduledFuture.compareTo(delayed);
    }

    @Override
    public final Object get() throws InterruptedException, ExecutionException {
        return this.future.get();
    }

    @Override
    public final long getDelay(TimeUnit timeUnit) {
        return this.scheduledFuture.getDelay(timeUnit);
    }

    @Override
    public final boolean isCancelled() {
        return this.future.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.future.isDone();
    }

    @Override
    public final String toString() {
        return this.future.toString();
    }

    @Override
    public final Object get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.future.get(timeout, timeUnit);
    }
}
