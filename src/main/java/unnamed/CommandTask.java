/*
 * Work a session hands to its controllers when its available commands change.
 */
package unnamed;

public final class CommandTask {
    public final ImmutableList2 commands;
    public final byte kind;

    public CommandTask(ImmutableList2 commands, byte kind) {
        this.commands = commands;
        this.kind = kind;
    }
}
