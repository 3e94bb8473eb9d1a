/*
 * Ties a session job to lifecycle events. On the start event it launches a SessionBlock over the
 * mutex and block in the given scope and keeps the job in the shared holder. On the
 * stop event it cancels that job and clears the holder. On ON_DESTROY it resumes the destroy
 * waiter (the waiting continuation) with Unit. Events are matched by identity.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.sync.Mutex;

/**
 * Starts a session job on one event, cancels it on another and signals the handler when destroyed.
 */
public final class ScopedLifecycleObserver implements LifecycleEventObserver {

    public final Lifecycle.Event startEvent;

    public final JobHolder jobHolder;

    public final CoroutineScope scope;

    public final Lifecycle.Event stopEvent;

    public final CancellableContinuation destroyWaiter;
    public final Mutex mutex;
    public final Function2 block;

    public ScopedLifecycleObserver(Lifecycle.Event startEvent, JobHolder jobHolder, CoroutineScope scope, Lifecycle.Event stopEvent, CancellableContinuation destroyWaiter, Mutex mutex, Function2 block) {
        this.startEvent = startEvent;
        this.jobHolder = jobHolder;
        this.scope = scope;
        this.stopEvent = stopEvent;
        this.destroyWaiter = destroyWaiter;
        this.mutex = mutex;
        this.block = block;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Returning here means the start event is never also checked against stop or ON_DESTROY.
        if (event == this.startEvent) {
            SessionBlock block = new SessionBlock(this.mutex, this.block, null);
            this.jobHolder.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
            return;
        }
        if (event == this.stopEvent) {
            // The job is cancelled only when one is stored, and the holder is emptied either way.
            Job job = this.jobHolder.job;
            if (job != null) {
                job.cancel(null);
            }
            this.jobHolder.job = null;
        }
        // This check is separate from the stop check, so if stopEvent is ON_DESTROY, both the
        // cancel and the emit happen.
        if (event == Lifecycle.Event.ON_DESTROY) {
            this.destroyWaiter.resumeWith(Unit.INSTANCE);
        }
    }
}
