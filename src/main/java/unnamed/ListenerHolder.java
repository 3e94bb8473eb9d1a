/*
 * One registered listener with the event flags collected for it since the last iteration, and
 * whether it was released or still owes an iteration-finished event.
 */
package unnamed;

import androidx.media3.common.FlagSet;

public final class ListenerHolder {
    public final Object listener;
    public FlagSet.Builder flagsBuilder = new FlagSet.Builder();
    public boolean needsIterationFinishedEvent;
    public boolean released;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }
}
