/*
 * Posted to the session's application thread once a controller was removed, so the session can
 * forget it.
 */
package unnamed;

public final class ControllerTask implements Runnable {
    public final SessionHost sessionHost;
    public final ConnectedController controllerInfo;
    public final byte kind;

    public ControllerTask(SessionHost sessionHost, ConnectedController controllerInfo, byte kind) {
        this.sessionHost = sessionHost;
        this.controllerInfo = controllerInfo;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.sessionHost.onControllerDisconnected(this.controllerInfo);
    }
}
