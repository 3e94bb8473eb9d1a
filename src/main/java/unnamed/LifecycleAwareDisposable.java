/*
 * Cancels a coroutine context once its lifecycle is destroyed. The constructor cancels at once if
 * the lifecycle is already DESTROYED. Otherwise a later state change at or before DESTROYED
 * unregisters the observer and then cancels.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class LifecycleAwareDisposable implements LifecycleEventObserver, CoroutineScope {

    public final Lifecycle lifecycle;

    @Override
    public final CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

    public final CoroutineContext coroutineContext;

    public LifecycleAwareDisposable(Lifecycle lifecycle, CoroutineContext coroutineContext) {
        coroutineContext.getClass();
        this.lifecycle = lifecycle;
        this.coroutineContext = coroutineContext;

        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            AppUtils2.cancelJob(coroutineContext, null);
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if ((lifecycle.getCurrentState()).compareTo(Lifecycle.State.DESTROYED) <= 0) {
            lifecycle.removeObserver(this);
            AppUtils2.cancelJob(coroutineContext, null);
        }
    }
}
