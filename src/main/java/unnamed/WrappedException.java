/*
 * Network exception whose constructors pass message and cause unchanged to NetworkException.
 */
package unnamed;

public final class WrappedException extends NetworkException {
  public WrappedException(String message, Throwable cause) {
    super(message, cause);
  }

  public WrappedException(Throwable cause) {
    super(cause);
  }
}
