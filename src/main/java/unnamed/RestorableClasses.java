/*
 * Registers under the androidx.savedstate.Restarter key and, when state is saved, returns a Bundle
 * listing the collected class names in insertion order.
 */
package unnamed;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public final class RestorableClasses implements SavedStateRegistry.SavedStateProvider {
    public final LinkedHashSet<String> classes = new LinkedHashSet<>();

    public RestorableClasses(final SavedStateRegistry owner) {
        owner.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public Bundle saveState() {
        Bundle b = new Bundle();
        List<String> list = CollectionsKt.toList(classes);
        // putStringArrayList needs an ArrayList, so any other list type is copied into one.
        b.putStringArrayList("classes_to_restore",
                list instanceof ArrayList ? (ArrayList<String>) list : new ArrayList<>(list));
        return b;
    }
}
