/*
 * Value BackendSetup.provider holds when the backend could not start; reason is the message of the
 * failure, or the name of its exception class.
 */
package unnamed;

public final class StartupFailure {
    public final String reason;

    public StartupFailure(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "StartupFailure(reason=" + reason + ")";
    }
}
