/*
 * Reads this process's start records (Android 15+). historicalStartInfos lists the latest record
 * first. startComponent reads ApplicationStartInfo.getStartComponent, which only newer platforms
 * have, by reflection; where it is missing the component counts as unknown (0).
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationStartInfo;

import java.util.List;

public abstract class StartInfoHelper {
    /** At most one record is asked for: the latest start of this process. */
    public static List<ApplicationStartInfo> historicalStartInfos(ActivityManager activityManager) {
        return activityManager.getHistoricalProcessStartReasons(1);
    }

    /** 1 is an activity; 0 when the platform does not report the component. */
    public static int startComponent(ApplicationStartInfo info) {
        try {
            return (Integer) ApplicationStartInfo.class.getMethod("getStartComponent").invoke(info);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
