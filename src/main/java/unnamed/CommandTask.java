/*
 * Work a session hands to its controllers when its available commands change.
 */
package unnamed;

public final class CommandTask {
    public final AbstractImmutableList commands;
    public final byte kind;

    public CommandTask(AbstractImmutableList commands, byte kind) {
        this.commands = commands;
        this.kind = kind;
    }
}
