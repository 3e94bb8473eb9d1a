/*
 * Connects activities to LifecycleRegistry. One method moves an activity's tracker to an event's
 * target state; the other installs a tagged report fragment once and, on API 29+, registers
 * activity lifecycle callbacks.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LifecycleRegistryOwner;
import androidx.lifecycle.ReportFragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public abstract class LifecycleInjector {
    public static void dispatchLifecycleEvent(Activity activity, Lifecycle.Event event) {
        event.getClass();
        if (activity instanceof LifecycleRegistryOwner) {
            LifecycleRegistry lifecycle = ((LifecycleRegistryOwner) activity).getLifecycle();
            // Activities without a tracker, or with a null one, are skipped silently.
            if (lifecycle != null) {
                lifecycle.handleLifecycleEvent(event);
            }
        }
    }

    public static void injectReportFragment(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }

        FragmentManager manager = activity.getFragmentManager();
        String REPORT_FRAGMENT_TAG = "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag";
        // The tag lookup keeps the fragment to one per activity; executePendingTransactions
        // applies the add immediately.
        if (manager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new ReportFragment(), REPORT_FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
    }
}
