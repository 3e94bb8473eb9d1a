/*
 * Adds the device conditions every background job of the app waits for: the battery must not be
 * low. SolmerenApp compares exactly this flag to decide whether a pending job is up to date.
 */
package unnamed;

import android.app.job.JobInfo;

public abstract class JobBuilders {
    public static JobInfo.Builder applyConstraints(JobInfo.Builder builder) {
        return builder.setRequiresBatteryNotLow(true);
    }
}
