/*
 * Packs three sign-in screen actions into one Function0, chosen by the action byte: 0 finishes the
 * activity, 1 reloads the web view, and any other value hides the trouble view and then reloads.
 * Each returns Success.INSTANCE.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import app.solmeren.SignInActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SignInAction implements Function0 {
    public final byte action;
    public final SignInActivity activity;

    public SignInAction(SignInActivity activity, byte action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object unit = Unit.INSTANCE;

        switch (this.action) {
            case 0: {
                activity.finish();
                return unit;
            }
            case 1: {
                WebView webView = this.activity.webView;
                // The web view may be absent, in which case reload is skipped.
                if (webView != null) {
                    webView.reload();
                }
                return unit;
            }
            default: {
                View view = activity.failedOverlay;
                // A missing trouble view is not skipped: control goes to
                // Intrinsics.throwUninitializedPropertyAccessException, and if that returns, throw
                // null raises NullPointerException.
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("trouble");
                    throw null;
                }
                view.setVisibility(View.GONE);
                WebView webView = activity.webView;
                if (webView != null) {
                    webView.reload();
                }
                return unit;
            }
        }
    }
}
