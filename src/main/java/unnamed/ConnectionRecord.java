/*
 * One browser connection to a MediaBrowserHost, with the identity of the browser behind it.
 */
package unnamed;

public final class ConnectionRecord {
    public final ControllerInfo browserInfo;

    public ConnectionRecord(ControllerInfo browserInfo) {
        this.browserInfo = browserInfo;
    }
}
