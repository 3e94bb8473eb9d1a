/*
 * BaseTask that runs a wrapped Runnable, with the timestamp and blocking flag kept by the base
 * class.
 */
package unnamed;

public final class RunnableTask extends BaseTask {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long timestamp, boolean blocking) {
        super(timestamp, blocking);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.runnable.run();
    }

    @Override
    public final String toString() {
        Runnable object = this.runnable;
        // Produces text like Task[Foo@1a2b, 1000, Blocking], with the identity part from
        // AppUtils2.hexIdentity.
        return "Task[" + object.getClass().getSimpleName() + '@' + AppUtils2.hexIdentity(object) + ", " + this.timestamp + ", " + (this.blocking ? "Blocking" : "Non-blocking") + ']';
    }
}
