/*
 * Main-thread task carrying one value from the web bridge. Kind 2 stores the update-progress
 * object (null when no update runs) in ProgressState.
 */
package unnamed;

import org.json.JSONObject;

public final class ValueTask implements Runnable {
    public final Object value;
    public final byte kind;

    public ValueTask(Object value, byte kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 2) {
            ProgressState.updateProgress = (JSONObject) value;
        }
    }
}
