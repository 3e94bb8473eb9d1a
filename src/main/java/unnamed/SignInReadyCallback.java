/*
 * Back handling of the sign-in screen: back walks the WebView's history while it has one, and
 * otherwise closes the activity, which reports a null result from onDestroy.
 */
package unnamed;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import app.solmeren.SignInActivity;

public final class SignInReadyCallback extends OnBackPressedCallback {
    public final SignInActivity activity;

    public SignInReadyCallback(SignInActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView webView = this.activity.webView;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
