/*
 * Runnable that, when run, pushes a state built from a PlayerState into the owner's session; kind
 * 0 also refreshes the owner's queue timeline.
 */
package unnamed;

import androidx.media3.common.Timeline;

public final class ScheduledTask implements Runnable {
    public final byte kind;
    public final Host owner;
    public final PlayerState state;

    public ScheduledTask(Host owner, PlayerState state, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        PlayerState state = this.state;
        Host host = this.owner;
        switch (kind) {
            case 0:
                host.sessionCompat.setPlaybackState(host.buildState(state));
                // The state's own timeline is used only when its command list contains 17;
                // otherwise the queue gets Timeline.EMPTY.
                host.queue.setTimeline(state.getCommands().contains(17) ? state.getTimeline() : Timeline.EMPTY);
                return;
            default:
                host.sessionCompat.setPlaybackState(host.buildState(state));
                return;
        }
    }
}
