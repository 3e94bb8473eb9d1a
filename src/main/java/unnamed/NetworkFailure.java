/*
 * Converts I/O errors into network failure exceptions, and picks a cleartext-specific subclass
 * when the message says cleartext traffic is blocked.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/** Exception raised if a network failure occurs. */
public class NetworkFailure extends NetworkException {

  /**
   * Returns an instance of a subclass that's more specific, if possible.
   *
   * <p>If {@code exception} is a {@link SocketTimeoutException} or {@link InterruptedIOException},
   * an instance of {@link NetworkFailure} is returned. If {@link
   * Throwable#getMessage()} indicates that cleartext is not permitted, an instance of {@link
   * CleartextHttpException} is returned. Otherwise, an instance of {@link
   * NetworkFailure} is returned.
   */
  public static NetworkFailure fromIOException(IOException exception) {
    String message = exception.getMessage();
    // A null message also yields the plain type, since there is nothing to match.
    // SocketTimeoutException is itself an InterruptedIOException, so the second test covers both.
    if (exception instanceof SocketTimeoutException
        || exception instanceof InterruptedIOException
        || message == null) {
      return new NetworkFailure(exception);
    }

    // Lowercasing makes the match case-insensitive, and matches needs the whole string to fit,
    // starting at "cleartext". "CLEARTEXT communication to host not permitted by policy" matches,
    // while "Error: cleartext not permitted" does not.
    String lowerCaseMessage = AppUtils.toLowerAscii(message);
    if (lowerCaseMessage.matches("cleartext.*not permitted.*")) {
      String errorMessage =
          "Cleartext HTTP traffic not permitted. See"
              + " https://developer.android.com/guide/topics/media/issues/cleartext-not-permitted";
      // The original exception is kept as the cause.
      return new CleartextHttpException(errorMessage, exception);
    }

    return new NetworkFailure(exception);
  }

  /** Creates a new instance without message or cause. */
  public NetworkFailure() {}

  /**
   * Creates a new instance with the given message and cause.
   *
   * @param message The message for the exception.
   * @param cause The cause for the exception.
   */
  public NetworkFailure(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a new instance with the given cause.
   *
   * @param cause The cause for the exception.
   */
  public NetworkFailure(Throwable cause) {
    super(cause);
  }
}
