/*
 * Returns the identity of the browser behind the current media browser request, read from the
 * connection that MediaBrowserHost marks as current.
 */
package unnamed;

import android.service.media.MediaBrowserService;

public final class BrowserInfoProvider extends BrowserServiceImplBase {

    public final MediaBrowserHost host;

    public BrowserInfoProvider(MediaBrowserHost browserRoot) {
        super(browserRoot);
        host = ((MediaBrowserHost) browserRoot);
    }

    @Override
    public final ControllerInfo getBrowserInfo() {

        final MediaBrowserHost browserHost = host;
        ConnectionRecord connection = browserHost.currentConnection;
        if (connection != null) {
            // For the legacy connection the info comes from the platform browser service; any
            // other connection returns the info stored on it.
            if (connection == browserHost.legacyConnection) {
                MediaBrowserService browserService = (MediaBrowserService) service;
                browserService.getClass();
                return new ControllerInfo(browserService.getCurrentBrowserInfo());
            }
            return connection.browserInfo;

        } else {
            // Null is returned only if Checks.fail returns instead of throwing.
            Checks.fail("This should be called inside of onGetRoot, onLoadChildren, onLoadItem, onSearch, or onCustomAction methods");
            return null;
        }
    }
}
