/*
 * Back handling for MainActivity: while enabled (swipe) a back press or gesture steps back in the
 * WebView's history; with no history left the task is moved to the background, so the retained
 * WebView and backend keep running.
 */
package unnamed;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import app.solmeren.MainActivity;

public final class WebHost extends OnBackPressedCallback {
    public final WebView webView;
    public final MainActivity activity;

    public WebHost(WebView webView, MainActivity activity, boolean swipe) {
        super(swipe);
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.activity.moveTaskToBack(true);
        }
    }
}
