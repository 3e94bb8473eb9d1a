/*
 * Throwable used to fail a future whose completer went away; kind tells which failure it is. It
 * records no stack trace.
 */
package unnamed;

public final class FutureFailure extends Throwable {
    public final byte kind;

    public FutureFailure(String message, byte kind) {
        super(message);
        this.kind = kind;
    }

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return this;
    }
}
