/*
 * An AppException subclass that only passes a message and cause upward.
 */
package unnamed;

public final class WrappedException2 extends RuntimeException {
    public WrappedException2(String message, Throwable cause) {
        super(message, cause);
    }
}
