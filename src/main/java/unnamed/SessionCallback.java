/*
 * Reports progress to an action result through the session's stub, passing the stored flag. Kind 0
 * calls notifyUpdate and any other kind calls notifyFlagged.
 */
package unnamed;

import android.os.RemoteException;

public final class SessionCallback implements ProgressListener {
    public final byte kind;
    public final MediaSessionImpl session;
    public final boolean enabled;

    @Override
    public final void onProgress(ActionResult actionResult, int i) throws RemoteException {
        switch (this.kind) {
            case 0:
                actionResult.notifyUpdate(this.session.controllerStub, i, this.enabled);
                return;
            default:
                actionResult.notifyFlagged(this.session.controllerStub, i, this.enabled);
                return;
        }
    }

    /**
     * The byte picks the branch taken in onProgress.
     */
    public SessionCallback(MediaSessionImpl session, boolean enabled, byte kind) {
        this.kind = kind;
        this.session = session;
        this.enabled = enabled;
    }
}
