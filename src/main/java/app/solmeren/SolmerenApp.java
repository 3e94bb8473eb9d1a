/*
 * Runs app-wide startup each time a process creates the Application. It first records the instance
 * and works out the process name, then stops early in the ":check" process. Otherwise it clears a
 * leftover notification and, on Android 15+, starts the backend at once when the latest start
 * record shows an activity launch of this process. It then requests a widget refresh and makes
 * sure the periodic update-check job is scheduled. Failures in the name read, the cancel, the
 * start-info lookup and the scheduling are caught, so startup goes on past them.
 */
package app.solmeren;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationStartInfo;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BackendSetup;
import kotlin.Result.Failure;
import unnamed.JobBuilders;
import unnamed.NotificationCanceller;
import unnamed.StartInfoHelper;
import unnamed.StringUtils;
import unnamed.WidgetRenderer;

// The application singleton.
public final class SolmerenApp extends Application {
    /**
     * Assigned before the process-name check, so it is also set in the ":check" process.
     */
    public static SolmerenApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String processName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            // Before Android 9 the process name is read from /proc; an unreadable one counts as "".
            Object result;
            try {
                // /proc/self/cmdline holds NUL-separated arguments; the trimmed text before the
                // first NUL is taken as the process name.
                result = StringUtils.trim(StringUtils.substringBefore(AppUtils.readFileText(new File("/proc/self/cmdline")), '\0')).toString();
            } catch (Throwable e) {
                result = new Failure(e);
            }
            // An empty name never ends with ":check", so when the name cannot be read the full
            // setup runs.
            processName = (String) (result instanceof Failure ? "" : result);
        }
        // The ":check" sub-process skips the app setup.
        if (processName.endsWith(":check")) return;
        // Dismisses the notification with id 1001, if one is shown.
        try {
            // Any error from the cancel is swallowed, so a notification problem cannot stop
            // startup.
            new NotificationCanceller(this).manager.cancel(null, 1001);
        } catch (Throwable e) {
        }
        // Android 15+: when the process was started for an activity, the backend starts right away.
        boolean startedForTheScreen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Object result;
            try {
                List<?> infos = StartInfoHelper.historicalStartInfos(getSystemService(ActivityManager.class));
                // Only the first history entry is checked and is taken as the latest start; an
                // empty history leaves it null and the result false.
                ApplicationStartInfo last = infos.isEmpty() ? null : (ApplicationStartInfo) infos.get(0);
                // Start component 1 is an activity.
                result = last != null && (last.getPid() == 0 || last.getPid() == android.os.Process.myPid())
                        && StartInfoHelper.startComponent(last) == 1;
            } catch (Throwable e) {
                result = new Failure(e);
            }
            // Any exception in the lookup also yields false, so the backend is then not started
            // here.
            startedForTheScreen = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
        }
        if (startedForTheScreen) {
            Log.i("Solmeren", "started for the screen: the backend starts now");
            BackendSetup.startBackend(this);
        }
        // Requested on every non-check start, whether or not the backend was started above.
        WidgetRenderer.scheduleRefresh();
        // The periodic update check is (re)scheduled unless it is already pending with a battery constraint.
        JobScheduler scheduler = getSystemService(JobScheduler.class);
        if (scheduler != null) {
            JobInfo pendingJob = scheduler.getPendingJob(4101);
            // Only the battery-not-low flag of the pending job is compared, so a pending job that
            // differs only in other settings is left unchanged.
            if (pendingJob == null || !pendingJob.isRequireBatteryNotLow()) {
                // Runs every 43,200,000 ms (12 hours) with a 7,200,000 ms (2 hours) flex window,
                // needs any network and persists across reboots; scheduling under the same id 4101
                // replaces a pending job.
                JobInfo job = JobBuilders.applyConstraints(new JobInfo.Builder(4101, new ComponentName(this, UpdateCheck.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)).setPeriodic(43200000L, 7200000L).setPersisted(true).build();
                // If schedule throws, the error is ignored and the check stays as it was until the
                // next start.
                try {
                    scheduler.schedule(job);
                } catch (Throwable e) {
                }
            }
        }
    }
}
