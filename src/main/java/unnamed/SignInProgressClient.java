/*
 * Shows the sign-in WebView's loading progress on the activity's progress bar and hides the bar
 * once progress reaches 100.
 */
package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.solmeren.SignInActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SignInProgressClient extends WebChromeClient {
    public final SignInActivity activity;

    public SignInProgressClient(final SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(final WebView view, final int progress) {
        view.getClass();
        ProgressBar progressBar = activity.progressBar;
        // The activity must set progressBar before the first callback; otherwise
        // Intrinsics.throwUninitializedPropertyAccessException is called and the method throws.
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        progressBar.setProgress(progress);
        View progressView = activity.progressBar;
        if (progressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        // INVISIBLE rather than GONE, so the bar keeps its layout space and the page does not
        // shift when it hides.
        progressView.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
    }
}
