/*
 * Saved-state provider data for SavedStateHandles: the registry to restore from, the merged state
 * bundle, whether it was restored yet, and the lazily created SavedStateHandlesVM.
 */
package unnamed;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import kotlin.Lazy;

public final class SavedStateHolder {
    public final SavedStateRegistry registry;
    public final Lazy handles;
    public boolean restored;
    public Bundle state;

    public SavedStateHolder(SavedStateRegistry registry, Lazy handles) {
        this.registry = registry;
        this.handles = handles;
    }
}
