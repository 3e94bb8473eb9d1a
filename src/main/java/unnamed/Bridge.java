/*
 * Callback object handed out by an owner-bound dispatcher; it only keeps that dispatcher.
 */
package unnamed;

public final class Bridge {
    public final TaskDispatcher dispatcher;

    public Bridge(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
