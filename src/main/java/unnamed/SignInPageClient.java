/*
 * Page client of the sign-in WebView. Each page start shows the page's host in the toolbar. A
 * main-frame load error shows the failed overlay. Once the flow lands on music.youtube.com (the
 * continue address of the sign-in page), the sign-in is done: the YouTube Music cookies go to
 * pendingCallback as {"cookie": ...}, or null when there are none, the done overlay is shown and
 * the activity closes shortly after.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.solmeren.SignInActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignInPageClient extends WebViewClient {
    public final SignInActivity activity;

    public SignInPageClient(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        if (host != null && host.length() != 0) {
            this.activity.hostView.setText(host);
        }
        if ("music.youtube.com".equals(host)) {
            view.stopLoading();
            finishSignIn();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame() && !this.activity.finished) {
            this.activity.failedOverlay.setVisibility(View.VISIBLE);
        }
    }

    /** Answers pendingCallback once; a second landing on the target page does nothing. */
    private void finishSignIn() {
        if (this.activity.finished) return;
        this.activity.finished = true;
        CookieManager cookies = AppUtils2.getCookieManager();
        cookies.flush();
        String cookie = cookies.getCookie("https://music.youtube.com");
        JSONObject result = null;
        if (cookie != null && cookie.length() != 0) {
            try {
                result = new JSONObject().put("cookie", cookie);
            } catch (JSONException e) {
                result = null;
            }
        }
        JsResultHandler callback = SignInActivity.pendingCallback;
        SignInActivity.pendingCallback = null;
        this.activity.doneOverlay.setVisibility(View.VISIBLE);
        if (callback != null) callback.invoke(result);
        this.activity.doneOverlay.postDelayed(this.activity::finish, 800);
    }
}
