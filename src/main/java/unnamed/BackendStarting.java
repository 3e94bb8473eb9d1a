/*
 * Value BackendSetup.provider holds before the backend start has finished: neither a ServiceHolder
 * nor a StartupFailure, so the backend counts as not ready.
 */
package unnamed;

public final class BackendStarting {
    public static final BackendStarting INSTANCE = new BackendStarting();

    private BackendStarting() {
    }

    @Override
    public String toString() {
        return "Starting";
    }
}
