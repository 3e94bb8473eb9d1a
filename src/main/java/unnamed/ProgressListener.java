/*
 * Reports an integer value for an ActionResult and may throw RemoteException.
 */
package unnamed;

import android.os.RemoteException;

public interface ProgressListener {
    void onProgress(ActionResult actionResult, int sequence) throws RemoteException;
}
