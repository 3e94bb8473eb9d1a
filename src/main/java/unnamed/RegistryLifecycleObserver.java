/*
 * Ties one request key of a LauncherRegistry to a lifecycle. On start it registers the key's
 * callback and delivers results that are waiting for it. On stop it removes the callback, and on
 * destroy it clears everything the registry holds for the key. Results can wait in two places:
 * pendingResults holds values already parsed, and pendingBundle holds raw ActivityResult entries
 * that the contract must still parse.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RegistryLifecycleObserver implements LifecycleEventObserver {
    public final LauncherRegistry registry;
    public final String key;
    public final ActivityResultCallback callback;
    public final ActivityResultContract contract;

    public RegistryLifecycleObserver(final LauncherRegistry registry, final String key,
        final ActivityResultCallback callback, final ActivityResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(final LifecycleOwner source, final Lifecycle.Event event) {
        final Lifecycle.Event start = Lifecycle.Event.ON_START;
        Object found = null;
        final LauncherRegistry registry = this.registry;
        final String key = this.key;
        // Events other than start, stop and destroy have no effect.
        if (start == event) {
            final Map callbacksByKey = registry.callbacksByKey;
            final Bundle pendingBundle = registry.pendingBundle;
            final LinkedHashMap pendingResults = registry.pendingResults;
            // The binding stays in callbacksByKey from this start until the stop event removes it.
            callbacksByKey.put(key,
                new CallbackBinding(this.callback, this.contract));
            // Both stores are checked. If a parsed value and a raw bundle entry exist for the same
            // key, the callback runs twice, the parsed value first.
            if (pendingResults.containsKey(key)) {
                final Object pendingResult = pendingResults.get(key);
                pendingResults.remove(key);
                this.callback.onActivityResult(pendingResult);
            }

            // On API 34 and above a typed read is used. Below it, the untyped getParcelable result
            // is kept only if it is a ParceledResult, so any other value under the key counts as
            // no result.
            if (Build.VERSION.SDK_INT >= 34) {
                found = BundleCompat.getParcelable(pendingBundle, key, ActivityResult.class);
            } else {
                final Parcelable parcelable = pendingBundle.getParcelable(key);
                if (ActivityResult.class.isInstance(parcelable)) {
                    found = parcelable;
                }
            }
            final ActivityResult result = (ActivityResult) found;
            if (result != null) {
                // The raw entry is removed before the callback runs, so a later start does not
                // deliver it again.
                pendingBundle.remove(key);
                this.callback.onActivityResult(this.contract.parseResult(result.getResultCode(), result.getData()));
                return;
            }
        } else {
            // Stop removes only the callback binding. Request codes, pending results and lifecycle
            // bindings for the key stay until destroy.
            if (Lifecycle.Event.ON_STOP == event) {
                registry.callbacksByKey.remove(key);
                return;
            }
            if (Lifecycle.Event.ON_DESTROY == event) {
                final LinkedHashMap lifecycleBindings = registry.lifecycleBindings;
                final Bundle pendingBundle = registry.pendingBundle;
                final LinkedHashMap pendingResults = registry.pendingResults;
                // A key still in launchedKeys keeps its request-code mapping. For any other key,
                // the code removed from codeByKey is then used to clear the reverse entry in
                // keyByCode.
                if (!registry.launchedKeys.contains(key)) {
                    final Integer requestCode = (Integer) registry.keyToRequestCode.remove(key);
                    if (requestCode != null) {
                        registry.keyByCode.remove(requestCode);
                    }
                }
                registry.callbacksByKey.remove(key);
                // Pending results are logged as warnings and discarded, since the key's callback
                // has just been removed.
                if (pendingResults.containsKey(key)) {
                    Log.w("ActivityResultRegistry",
                        "Dropping pending result for request " + key + ": " +
                        pendingResults.get(key));
                    pendingResults.remove(key);
                }
                if (pendingBundle.containsKey(key)) {
                    if (Build.VERSION.SDK_INT >= 34) {
                        found = BundleCompat.getParcelable(pendingBundle, key, ActivityResult.class);
                    } else {
                        final Parcelable parcelable = pendingBundle.getParcelable(key);
                        if (ActivityResult.class.isInstance(parcelable)) {
                            found = parcelable;
                        }
                    }
                    // If the bundle value is not a ParceledResult the message shows null, but the
                    // entry is still removed.
                    Log.w("ActivityResultRegistry", "Dropping pending result for request " + key + ": " + found);
                    pendingBundle.remove(key);
                }
                final LifecycleBinding lifecycleBinding = (LifecycleBinding) lifecycleBindings.get(key);
                if (lifecycleBinding != null) {
                    final ArrayList observers = lifecycleBinding.observers;
                    final int size = observers.size();
                    int i = 0;
                    // Every observer stored for the key is detached from the saved lifecycle, and
                    // then the list and the binding entry are dropped.
                    while (i < size) {
                        final Object item = observers.get(i);
                        i++;
                        lifecycleBinding.lifecycle.removeObserver((LifecycleObserver) item);
                    }
                    observers.clear();
                    lifecycleBindings.remove(key);
                }
            }
        }
    }
}
