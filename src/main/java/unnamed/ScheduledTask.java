/*
 * Runnable that, when run, pushes a state built from a PlayerState into the owner's session; kind
 * 0 also refreshes the owner's queue timeline.
 */
package unnamed;

public final class ScheduledTask implements Runnable {
    public final byte kind;
    public final Host owner;
    public final PlayerState request;

    public ScheduledTask(Host owner, PlayerState request, byte kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        PlayerState state = this.request;
        Host host = this.owner;
        switch (kind) {
            case 0:
                host.session.update(host.buildState(state));
                // The state's own timeline is used only when its command list contains 17;
                // otherwise the queue gets DefaultAttrs.EMPTY.
                host.queue.setTimeline(state.getCommands().contains(17) ? state.getTimeline() : DefaultAttrs.EMPTY);
                return;
            default:
                host.session.update(host.buildState(state));
                return;
        }
    }
}
