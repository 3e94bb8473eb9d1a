/*
 * MainActivity's two activity-bound callbacks. As an ActivityResultCallback it takes the answer to
 * the storage permission request and runs the download task parked in pendingStorageTask, granted
 * or not. As an insets listener it pads the root frame by the system bars, display cutout and
 * keyboard, since the window is laid out edge to edge, and records those insets in CSS pixels in
 * SystemColorPalette.cache, which the page reads through android_screen.
 */
package unnamed;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

import app.solmeren.MainActivity;

public final class ActivityCallback implements ActivityResultCallback<Object>, OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object granted) {
        Function0 task = this.activity.pendingStorageTask;
        this.activity.pendingStorageTask = null;
        if (task != null) {
            task.invoke();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        float density = view.getResources().getDisplayMetrics().density;
        JSONObject screen = new JSONObject();
        try {
            screen.put("top", SystemColorPalette.toPixels(density, bars.top));
            screen.put("right", SystemColorPalette.toPixels(density, bars.right));
            screen.put("bottom", SystemColorPalette.toPixels(density, bars.bottom));
            screen.put("left", SystemColorPalette.toPixels(density, bars.left));
        } catch (JSONException impossible) {
        }
        SystemColorPalette.cache = screen;
        return WindowInsetsCompat.CONSUMED;
    }
}
