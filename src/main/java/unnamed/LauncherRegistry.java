/*
 * Registry of activity-result launchers: the request code of each registered key, the keys
 * launched and not yet answered, and the hooks that start a launch and deliver its result.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LauncherRegistry {
    public final LinkedHashMap keyToRequestCode = new LinkedHashMap();
    public final ArrayList launchedKeys = new ArrayList();
    public final LinkedHashMap keyByCode = new LinkedHashMap();
    public final LinkedHashMap callbacksByKey = new LinkedHashMap();
    public final LinkedHashMap lifecycleBindings = new LinkedHashMap();
    public final LinkedHashMap pendingResults = new LinkedHashMap();
    public final Bundle pendingBundle = new Bundle();

    public abstract void onLaunch(int requestCode, ActivityResultContract contract, Object input);

    public abstract boolean dispatchResult(int requestCode, int resultCode, Intent data);
}
