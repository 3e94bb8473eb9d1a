/*
 * Receives a failure that could not be delivered to the caller, such as a rejected task.
 */
package unnamed;

public interface ErrorSink {
    void onError(Throwable error);
}
