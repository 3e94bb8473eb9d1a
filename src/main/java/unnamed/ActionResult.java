/*
 * Binder-side receiver of results sent back to a remote controller.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

public interface ActionResult {
    void onControllerResult(Object controllerStub, int sequence, Bundle result) throws RemoteException;

    /** Sends a boolean setting for the caller (kind 0 of SessionCallback). */
    void notifyUpdate(Object controllerStub, int sequence, boolean value) throws RemoteException;

    /** Sends the other boolean setting for the caller (any other kind of SessionCallback). */
    void notifyFlagged(Object controllerStub, int sequence, boolean value) throws RemoteException;
}
