/*
 * Ties a session job to lifecycle events. On the start event it launches a SessionBlock over the
 * repository and session store in the given scope and keeps the job in the shared holder. On the
 * stop event it cancels that job and clears the holder. On ON_DESTROY it emits Unit to the event
 * handler. Events are matched by identity.
 */
package unnamed;

/**
 * Starts a session job on one event, cancels it on another and signals the handler when destroyed.
 */
public final class ScopedLifecycleObserver implements StateListener {

    public final Request startEvent;

    public final JobHolder jobHolder;

    public final TaskScope scope;

    public final Request stopEvent;

    public final EventHandler eventHandler;
    public final Repository repository;
    public final SessionStore sessionStore;

    public ScopedLifecycleObserver(Request startEvent, JobHolder jobHolder, TaskScope scope, Request stopEvent, EventHandler eventHandler, Repository repository, SessionStore sessionStore) {
        this.startEvent = startEvent;
        this.jobHolder = jobHolder;
        this.scope = scope;
        this.stopEvent = stopEvent;
        this.eventHandler = eventHandler;
        this.repository = repository;
        this.sessionStore = sessionStore;
    }

    @Override
    public final void onStateChanged(Event source, Request event) {
        // Returning here means the start event is never also checked against stop or ON_DESTROY.
        if (event == this.startEvent) {
            SessionBlock block = new SessionBlock(this.repository, this.sessionStore, null);
            this.jobHolder.job = Coroutines.launch(this.scope, null, block, 3);
            return;
        }
        if (event == this.stopEvent) {
            // The job is cancelled only when one is stored, and the holder is emptied either way.
            CancellableTask job = (CancellableTask) this.jobHolder.job;
            if (job != null) {
                job.cancel(null);
            }
            this.jobHolder.job = null;
        }
        // This check is separate from the stop check, so if stopEvent is ON_DESTROY, both the
        // cancel and the emit happen.
        if (event == Request.ON_DESTROY) {
            this.eventHandler.emit(KotlinUnit.INSTANCE);
        }
    }
}
