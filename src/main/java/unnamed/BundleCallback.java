/*
 * Binder interface that delivers a ControllerCallback with a Bundle result and may throw
 * RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BundleCallback extends IInterface {
    void onResult(ControllerCallback controllerCallback, Bundle bundle) throws RemoteException;
}
