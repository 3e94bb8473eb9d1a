/*
 * API 26+ setup for MainActivity's WebView: keeps the WebView and its page out of autofill.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

public final class WebViewApi26 {
    public static void configure(WebView view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }
}
