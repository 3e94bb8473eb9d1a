/*
 * Connects activities to LifecycleTracker. One method moves an activity's tracker to an event's
 * target state; the other installs a tagged report fragment once and, on API 29+, registers
 * activity lifecycle callbacks.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

public abstract class LifecycleInjector {
    public static void dispatchLifecycleEvent(Activity activity, Request event) {
        event.getClass();
        if (activity instanceof LifecycleTrackerOwner) {
            LifecycleTracker lifecycle = ((LifecycleTrackerOwner) activity).getLifecycleTracker();
            // Activities without a tracker, or with a null one, are skipped silently.
            if (lifecycle != null) {
                lifecycle.checkMainThread("handleLifecycleEvent");
                lifecycle.moveToState(event.targetState());
            }
        }
    }

    public static void injectReportFragment(LifecycleActivity activity) {
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new LifecycleReportFragment.ActivityCallbacks());
        }

        FragmentManager manager = activity.getFragmentManager();
        String REPORT_FRAGMENT_TAG = "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag";
        // The tag lookup keeps the fragment to one per activity; executePendingTransactions
        // applies the add immediately.
        if (manager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new LifecycleReportFragment(), REPORT_FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
    }
}
