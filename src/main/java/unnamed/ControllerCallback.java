/*
 * Binder interface of a remote media controller: the one-way calls a session sends it
 * (MediaControllerProxy writes them as transactions).
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Each call is a binder transaction to the controller's process, so any of them can throw
 * RemoteException when that process has died or the transaction fails; the session must handle it
 * per call.
 */
public interface ControllerCallback extends IInterface {
    void disconnect() throws RemoteException;

    void sendBundle(int id, Bundle bundle) throws RemoteException;

    /**
     * The list goes out in a Parcel, so its elements must be types a Parcel can write.
     */
    void sendList(int id, List list) throws RemoteException;

    void sendBundlePair(int id, Bundle first, Bundle second) throws RemoteException;

    void sendIntCommand(int id) throws RemoteException;

    void sendBundleFlag(Bundle bundle, int id, boolean flag) throws RemoteException;

    void sendListRequest(int id, List list) throws RemoteException;

    void sendCommandPair(int id, Bundle first, Bundle second) throws RemoteException;

    void sendCommand(int id, Bundle bundle) throws RemoteException;

    void sendSecondCommand(int id, Bundle bundle) throws RemoteException;

    void sendSessionEvent(int id, Bundle bundle) throws RemoteException;

    /**
     * The only call that carries no Bundle or List, just three ints.
     */
    void sendThreeInts(int first, int second, int third) throws RemoteException;

    void sendPlaybackEvent(int id, Bundle bundle) throws RemoteException;
}
