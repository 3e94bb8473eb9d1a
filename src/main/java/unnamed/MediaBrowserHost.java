/*
 * Browser service host: the connection whose request is being handled right now, and the
 * connection that stands for calls coming through the platform browser service.
 */
package unnamed;

public class MediaBrowserHost {
    public ConnectionRecord currentConnection;
    public ConnectionRecord legacyConnection;
}
