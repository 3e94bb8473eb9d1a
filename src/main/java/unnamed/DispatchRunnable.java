/*
 * Defers handing a result to the host: the constructor stores the host, controller info, config,
 * code and item source, and run wraps them in a new CommandResultHolder passed to the host's
 * handleResult.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final Host sessionHost;
    public final ControllerInfo controllerInfo;
    public final ConnectionConfig connectionConfig;
    public final char code;
    public final MediaItemSource itemSource;

    public DispatchRunnable(Host host, ControllerInfo controllerInfo, ConnectionConfig connectionConfig, int messageCode, MediaItemSource itemSource) {
        this.sessionHost = host;
        this.controllerInfo = controllerInfo;
        this.connectionConfig = connectionConfig;
        // The int code is narrowed to a char, so only its low 16 bits are kept; for example 65537
        // becomes 1.
        this.code = (char) messageCode;
        this.itemSource = itemSource;
    }

    /** Service lifecycle use: run hands the event to the lifecycle, once only. */
    public Lifecycle lifecycle;
    public LifecycleEvent event;
    public boolean wasExecuted;

    public DispatchRunnable(Lifecycle lifecycle, LifecycleEvent event) {
        this(null, null, null, 0, null);
        this.lifecycle = lifecycle;
        this.event = event;
    }

    @Override
    public final void run() {
        if (this.lifecycle != null) {
            if (!this.wasExecuted) {
                this.lifecycle.handleLifecycleEvent(this.event);
                this.wasExecuted = true;
            }
            return;
        }
        this.sessionHost.handleResult(this.controllerInfo, new CommandResultHolder(this.sessionHost, this.connectionConfig, this.code, this.itemSource));
    }
}
