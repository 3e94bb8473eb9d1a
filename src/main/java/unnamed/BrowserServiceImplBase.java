/*
 * Base of a browser service implementation: it keeps the host it serves and the platform browser
 * service bound to it, and tells who sent the current request.
 */
package unnamed;

public abstract class BrowserServiceImplBase {
    public final MediaBrowserHost browserHost;
    /** The platform MediaBrowserService serving the host, once created. */
    public Object service;

    public BrowserServiceImplBase(MediaBrowserHost browserHost) {
        this.browserHost = browserHost;
    }

    public abstract ControllerInfo getBrowserInfo();
}
