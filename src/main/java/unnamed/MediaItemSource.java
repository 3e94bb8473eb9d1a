/*
 * A request from a controller that waited for its connection; it is run once the controller is
 * registered.
 */
package unnamed;

import android.os.RemoteException;

public interface MediaItemSource {
    void execute(ConnectedController controllerInfo) throws RemoteException;
}
