/*
 * A session task run for a caller with a sequence number; returns its result future.
 */
package unnamed;

public interface TaskAction {
    Object runTask(SessionHost host, CallerInfo caller, int sequence);
}
