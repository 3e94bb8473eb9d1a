/*
 * Cancels a coroutine context once its lifecycle is destroyed. The constructor cancels at once if
 * the lifecycle is already DESTROYED. Otherwise a later state change at or before DESTROYED
 * unregisters the observer and then cancels.
 */
package unnamed;

public final class LifecycleAwareDisposable implements LifecycleObserver, DisposableHolder {

    public final Lifecycle lifecycle;

    @Override
    public final CoroutineContext getDisposable() {
        return disposable;
    }

    public final CoroutineContext disposable;

    public LifecycleAwareDisposable(Lifecycle lifecycle, CoroutineContext disposable) {
        disposable.getClass();
        this.lifecycle = lifecycle;
        this.disposable = disposable;

        if (lifecycle.state == LifecycleState.DESTROYED) {
            AppUtils2.cancelJob(disposable, null);
        }
    }

    @Override
    public final void onStateChanged(Event source, Request event) {
        if ((lifecycle.state).compareTo(LifecycleState.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            AppUtils2.cancelJob(disposable, null);
        }
    }
}
