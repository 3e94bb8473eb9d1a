/*
 * A RuntimeException subclass that only passes a message and cause upward.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
