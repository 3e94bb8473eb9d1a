/*
 * Value BackendSetup.provider holds before the backend start has finished: neither a ServiceHolder
 * nor a StartupFailure, so the backend counts as not ready.
 */
package unnamed;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }

    @Override
    public String toString() {
        return "Starting";
    }
}
