/*
 * Per-thread loop for unconfined resumes. unconfinedCount counts nested unconfined runs in steps
 * of 1 << 32 (so a value of at least 4294967296 means one is active); unconfinedQueue holds the
 * resumes queued meanwhile, which processUnconfinedEvent runs one at a time.
 */
package unnamed;

public final class EventLoop {
    public long unconfinedCount;
    public UnconfinedQueue unconfinedQueue;

    public final void incrementUseCount(boolean unconfined) {
        unconfinedCount += unconfined ? 4294967296L : 1L;
    }

    public final void decrementUseCount() {
        unconfinedCount -= 4294967296L;
    }

    /**
     * Runs the first queued task and returns true, or returns false when none is queued.
     */
    public final boolean processUnconfinedEvent() {
        UnconfinedQueue queue = unconfinedQueue;
        if (queue == null) {
            return false;
        }
        DispatchedTask task = queue.pollFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
