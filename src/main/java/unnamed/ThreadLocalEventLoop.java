/*
 * Gives each thread its own EventLoop, created on first use.
 */
package unnamed;

public final class ThreadLocalEventLoop {
    private static final ThreadLocal<EventLoop> loops = new ThreadLocal<>();

    public static EventLoop currentEventLoop() {
        EventLoop loop = loops.get();
        if (loop == null) {
            loop = new EventLoop();
            loops.set(loop);
        }
        return loop;
    }
}
