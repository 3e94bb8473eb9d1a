/*
 * Content observer of a CarConnectionMonitor (kind 0): a change at the car connection provider
 * queues a fresh query on the monitor's executor.
 */
package unnamed;

import android.database.ContentObserver;

public final class ConnectionObserver extends ContentObserver {
    public final CarConnectionMonitor monitor;
    public final byte kind;

    public ConnectionObserver(CarConnectionMonitor monitor, byte kind) {
        super(null);
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public final void onChange(boolean selfChange) {
        monitor.executor.execute(new ConnectionTask(monitor, (byte) 0));
    }
}
