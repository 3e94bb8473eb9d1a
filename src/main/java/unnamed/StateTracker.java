/*
 * Holds a lifecycle state, forwards each event to a listener, and sets the state to the request's
 * target once the listener returns.
 */
package unnamed;

public final class StateTracker {
    public LifecycleState state;
    public StateListener listener;

    public final void dispatch(Event event, Request request) {
        LifecycleState targetState = request.getTargetState();
        LifecycleState current = this.state;
        // While the listener runs, the tracked state is the lower of the two
        this.state = targetState.compareTo(current) < 0 ? targetState : current;
        this.listener.onStateChanged(event, request);
        this.state = targetState;
    }
}
