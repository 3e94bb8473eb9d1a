/*
 * Kotlin callback for a script result. Kind 1 takes the page's computed body background colour,
 * a quoted CSS "rgb(r, g, b)" or "rgba(r, g, b, a)" string, makes it the activity background
 * colour and reapplies the system bars of the current MainActivity. A result that is not such a
 * colour changes nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;

import app.solmeren.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Callback implements Function1<Object, Unit> {
    public final byte kind;

    public Callback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object result) {
        if (kind != 1 || !(result instanceof String)) {
            return Unit.INSTANCE;
        }
        String text = ((String) result).replace("\"", "").trim();
        int open = text.indexOf('(');
        int close = text.lastIndexOf(')');
        if (!text.startsWith("rgb") || open < 0 || close < open) {
            return Unit.INSTANCE;
        }
        String[] parts = text.substring(open + 1, close).split(",");
        if (parts.length < 3) {
            return Unit.INSTANCE;
        }
        try {
            int color = Color.rgb(Math.round(Float.parseFloat(parts[0].trim())), Math.round(Float.parseFloat(parts[1].trim())), Math.round(Float.parseFloat(parts[2].trim())));
            MainActivity.backgroundColor = color;
        } catch (NumberFormatException e) {
            return Unit.INSTANCE;
        }
        Activity activity = WebViewManager.getCurrentActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).applySystemBars();
        }
        return Unit.INSTANCE;
    }
}
