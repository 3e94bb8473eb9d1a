/*
 * WebView value callback that hands the value it receives to a Kotlin callback. Kind 1 carries the
 * Boolean from a cookie manager's removeAllCookies, kind 2 the String result of evaluateJavascript;
 * either way the value is passed on unchanged. The callback is optional: with none, the value is
 * dropped.
 */
package unnamed;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class JsResultCallback implements ValueCallback {
    public final Function1 callback;
    public final byte kind;

    public JsResultCallback(Function1 callback, byte kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(Object value) {
        if (callback != null) {
            callback.invoke(value);
        }
    }
}
