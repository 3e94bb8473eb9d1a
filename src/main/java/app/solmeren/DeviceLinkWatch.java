/*
 * Forwards device messages from the backend to the script of the in-app page. message parses the
 * text as JSON, keeps only objects whose type is "device", and builds a script that dispatches a
 * "solmeren:device" CustomEvent with the object as its detail. The script is then posted to
 * WebViewManager's main handler inside a BridgeTask.
 */
package app.solmeren;

import org.json.JSONObject;

import unnamed.BridgeTask;
import kotlin.Result.Failure;
import unnamed.Joiner;
import kotlin.jvm.internal.Intrinsics;
import unnamed.WebViewManager;

public final class DeviceLinkWatch {
    public static final DeviceLinkWatch INSTANCE = new DeviceLinkWatch();
    private DeviceLinkWatch() {
    }

    // Hands the backend's device message to the in-app page's script as a window event;
    // anything that is not a JSON object of type "device" is dropped.
    public final void message(String text) {
        String script;
        Object parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Throwable th) {
            parsed = new Failure(th);
        }
        // Text that is not valid JSON becomes null here and is dropped by the next check.
        JSONObject device = (JSONObject) (parsed instanceof Failure ? null : parsed);
        if (device == null || !Intrinsics.areEqual(device.optString("type"), "device")) {
            return;
        }
        // The parsed object is serialised again instead of reusing the raw text, so only the
        // object's own JSON goes into the script.
        String json = device.toString();
        // U+2028 and U+2029 are escaped so the JSON stays valid inside the script.
        String escaped = json.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        script = Joiner.concat("window.dispatchEvent(new CustomEvent('solmeren:device',{detail:", escaped, "}))");
        WebViewManager.mainHandler.post(new BridgeTask(script, (byte) 14));
    }
}
