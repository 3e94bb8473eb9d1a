/*
 * A request from a legacy caller, kept with its connection settings, command code and the work
 * to run once the caller is connected.
 */
package unnamed;

import android.os.RemoteException;

public final class CommandResultHolder implements MediaItemSource {
    public final Host host;
    public final ConnectionConfig connectionConfig;
    public final int code;
    public final MediaItemSource itemSource;

    public CommandResultHolder(Host host, ConnectionConfig connectionConfig, int code, MediaItemSource itemSource) {
        this.host = host;
        this.connectionConfig = connectionConfig;
        this.code = code;
        this.itemSource = itemSource;
    }

    @Override
    public void execute(ConnectedController controllerInfo) throws RemoteException {
        this.itemSource.execute(controllerInfo);
    }
}
