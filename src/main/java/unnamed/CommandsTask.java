/*
 * Queued step that ends a run of player commands for a controller: it hands back the commands
 * that were active and completes at once.
 */
package unnamed;

import androidx.media3.common.Player;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class CommandsTask implements Command {
    public final TaskDispatcher dispatcher;
    public final ConnectedController controllerInfo;
    public final Player.Commands commands;

    public CommandsTask(TaskDispatcher dispatcher, ConnectedController controllerInfo, Player.Commands commands) {
        this.dispatcher = dispatcher;
        this.controllerInfo = controllerInfo;
        this.commands = commands;
    }

    @Override
    public ListenableFuture run() {
        return Futures.immediateVoidFuture();
    }
}
