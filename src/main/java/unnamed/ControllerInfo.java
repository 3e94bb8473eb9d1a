/*
 * Identity of a remote caller before it is connected; the legacy stub keys its pending
 * connections and pending requests by it.
 */
package unnamed;

public final class ControllerInfo {
    /** The platform's identity of the caller (a MediaSessionManager.RemoteUserInfo). */
    public final Object remoteUserInfo;

    public ControllerInfo(Object remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
    }
}
