/*
 * An event handed to each registered listener in turn.
 */
package unnamed;

public interface FutureHandler {
    void invoke(Object listener);
}
