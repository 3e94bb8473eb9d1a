/*
 * Thread factory for the download executor: kind 0 makes daemon threads named solmeren-download,
 * so a running download never keeps the process alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryImpl implements ThreadFactory {
    public final byte kind;

    public ThreadFactoryImpl(byte kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "solmeren-download");
        thread.setDaemon(true);
        return thread;
    }
}
