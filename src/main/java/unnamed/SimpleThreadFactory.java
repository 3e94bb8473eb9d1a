/*
 * Thread factory of the shared car connection executor (kind 1): one named daemon thread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class SimpleThreadFactory implements ThreadFactory {
    public final byte kind;

    public SimpleThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "solmeren-car-connection");
        thread.setDaemon(true);
        return thread;
    }
}
