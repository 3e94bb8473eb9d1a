/*
 * Extra binder of a legacy session, through which callbacks are connected.
 */
package unnamed;

import android.os.RemoteException;

public interface SessionBinder {
    void connect(SessionCallbackStub stub) throws RemoteException;
}
