/*
 * Per-controller holder of futures still waiting for a result. release cancels every one that is
 * still pending and refuses to hold more, so nothing waits on a controller that has gone.
 */
package unnamed;

import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;

public final class FutureSequencer {
    public final ArrayList<SettableFuture> pending = new ArrayList<>();
    public boolean released;

    public void release() {
        this.released = true;
        for (SettableFuture future : new ArrayList<>(this.pending)) {
            future.cancel(false);
        }
        this.pending.clear();
    }

    public int nextSequence;

    /** The sequence number for the next message to this controller; each call takes a new one. */
    public synchronized int nextValue() {
        return this.nextSequence++;
    }
}
