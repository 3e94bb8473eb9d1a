/*
 * Defers handing a result to the host: the constructor stores the host, controller info, config,
 * code and item source, and run wraps them in a new CommandResultHolder passed to the host's
 * handleResult.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final Host sessionHost;
    public final jl controllerInfo;
    public final ConnectionConfig connectionConfig;
    public final char code;
    public final MediaItemSource itemSource;

    public DispatchRunnable(Host host, jl controllerInfo, ConnectionConfig connectionConfig, int messageCode, MediaItemSource itemSource) {
        this.sessionHost = host;
        this.controllerInfo = controllerInfo;
        this.connectionConfig = connectionConfig;
        // The int code is narrowed to a char, so only its low 16 bits are kept; for example 65537
        // becomes 1.
        this.code = (char) messageCode;
        this.itemSource = itemSource;
    }

    @Override
    public final void run() {
        this.sessionHost.handleResult(this.controllerInfo, new CommandResultHolder(this.sessionHost, this.connectionConfig, this.code, this.itemSource));
    }
}
