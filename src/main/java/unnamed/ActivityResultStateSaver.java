/*
 * Saves a component's LauncherRegistry into a Bundle: the registered request codes and keys, the
 * keys already launched, and a copy of the pending raw results.
 */
package unnamed;

import androidx.savedstate.SavedStateRegistry;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ActivityResultStateSaver implements SavedStateRegistry.SavedStateProvider {
    public final ComponentHost activity;

    public ActivityResultStateSaver(final ComponentHost activity) {
        this.activity = activity;
    }

    @Override
    public final Bundle saveState() {
        final Bundle bundle = new Bundle();
        final LauncherRegistry launcherRegistry = this.activity.registry;
        final LinkedHashMap codeByKey = launcherRegistry.keyToRequestCode;

        // Codes and keys both come from codeByKey in its LinkedHashMap iteration order, so
        // position i in each list belongs to the same registration.
        bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS",
            new ArrayList(codeByKey.values()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS",
            new ArrayList(codeByKey.keySet()));
        bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS",
            new ArrayList(launcherRegistry.launchedKeys));
        // Copying the pending bundle keeps later puts and removes in the registry out of the saved
        // state.
        bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT",
            new Bundle(launcherRegistry.pendingBundle));
        return bundle;
    }
}
