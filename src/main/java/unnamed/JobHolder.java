/*
 * Stores the source given at construction.
 */
package unnamed;

import kotlinx.coroutines.Job;

public final class JobHolder {
    public final Object source;
    public Job job;

    public JobHolder(Object source) {
        this.source = source;
        job = null;
    }
}
