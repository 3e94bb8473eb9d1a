/*
 * Base of scheduled tasks: a Runnable that keeps the time it was submitted and whether it is a
 * blocking task, which RunnableTask prints in its toString.
 */
package unnamed;

public abstract class BaseTask implements Runnable {
    public long timestamp;
    public boolean blocking;

    public BaseTask(long timestamp, boolean blocking) {
        this.timestamp = timestamp;
        this.blocking = blocking;
    }

    @Override
    public abstract void run();
}
