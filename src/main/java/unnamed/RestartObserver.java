/*
 * Lifecycle observer SavedStateRestarter.attach registers (kind 2, the only kind used): ON_START
 * sets the restarter's enabled flag and ON_STOP clears it, so state is saved only while started.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RestartObserver implements LifecycleEventObserver {
    public final SavedStateRestarter restarter;
    public final byte kind;

    public RestartObserver(SavedStateRestarter restarter, byte kind) {
        this.restarter = restarter;
        this.kind = kind;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            restarter.enabled = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            restarter.enabled = false;
        }
    }
}
