/*
 * Stores the JobSource given at construction.
 */
package unnamed;

public final class JobHolder {
    public final JobSource source;
    private final JobHandle job;

    public JobHolder(JobSource source) {
        this.source = source;
        job = null;
    }
}
