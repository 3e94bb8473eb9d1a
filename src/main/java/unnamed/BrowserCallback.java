/*
 * Link from the session to one connected controller: the session calls it to send that
 * controller its messages, which may fail with a RemoteException when the controller's process
 * is gone.
 */
package unnamed;

import android.os.RemoteException;

import androidx.media3.common.Player;

public interface BrowserCallback {
    /**
     * Sends the session state with its sequence number and the player commands the controller may
     * use. sameAttrs and sameFlags tell that the timeline or the tracks equal what this controller
     * was last sent.
     */
    void onStateChanged(int sequence, PlayerSnapshot state, Player.Commands commands, boolean sameAttrs,
            boolean sameFlags) throws RemoteException;

    /** Sends the result of a library request with its sequence number; nothing unless overridden. */
    default void sendResult(int sequence, androidx.media3.session.LibraryResult result) throws RemoteException {
    }
}
