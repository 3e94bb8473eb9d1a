/*
 * A lifecycle and the observers a LauncherRegistry added to it for one key.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

public final class LifecycleBinding {
    public final Lifecycle lifecycle;
    public final ArrayList observers = new ArrayList();

    public LifecycleBinding(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }
}
