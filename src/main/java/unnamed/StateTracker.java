/*
 * Holds a lifecycle state, forwards each event to a listener, and sets the state to the event's
 * target once the listener returns.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StateTracker {
    public Lifecycle.State state;
    public LifecycleEventObserver listener;

    public final void dispatch(LifecycleOwner owner, Lifecycle.Event event) {
        Lifecycle.State targetState = event.getTargetState();
        Lifecycle.State current = this.state;
        // While the listener runs, the tracked state is the lower of the two
        this.state = targetState.compareTo(current) < 0 ? targetState : current;
        this.listener.onStateChanged(owner, event);
        this.state = targetState;
    }
}
