/*
 * The app's WebViewClient. Pages of the local backend (http://127.0.0.1) load in the WebView;
 * any other link is handed to another app through WebViewManager.openExternal.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SolmerenWebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if ("http".equals(uri.getScheme()) && "127.0.0.1".equals(uri.getHost())) {
            return false;
        }
        WebViewManager.openExternal(uri);
        return true;
    }
}
