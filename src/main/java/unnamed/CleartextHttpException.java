/*
 * Network failure raised when the platform refuses cleartext HTTP traffic to a host.
 */
package unnamed;

public final class CleartextHttpException extends NetworkFailure {
    public CleartextHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
