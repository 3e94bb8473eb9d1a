/*
 * Work of a CarConnectionMonitor on its executor: kind 1, queued first, registers the observer on
 * the car connection provider and reads the state; kind 0 only reads it again.
 */
package unnamed;

public final class ConnectionTask implements Runnable {
    public final CarConnectionMonitor monitor;
    public final byte kind;

    public ConnectionTask(CarConnectionMonitor monitor, byte kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            try {
                monitor.context.getContentResolver().registerContentObserver(CarConnectionMonitor.CAR_CONNECTION_URI, false, monitor.observer);
            } catch (Exception ignored) {
                // no car app host on this device: the state stays disconnected
            }
        }
        monitor.refreshConnectionState();
    }
}
