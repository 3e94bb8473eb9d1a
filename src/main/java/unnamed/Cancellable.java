/*
 * A future whose cancelled state can be asked for directly.
 */
package unnamed;

public interface Cancellable {
    boolean isCancelled();
}
