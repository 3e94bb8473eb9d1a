/*
 * One queued controller command: run starts it and returns the future that completes when it is
 * done, so the dispatcher's queue drain knows whether to go on or wait.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

public interface Command {
    ListenableFuture run();
}
