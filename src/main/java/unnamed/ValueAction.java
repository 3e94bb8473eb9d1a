/*
 * Accepts one value.
 */
package unnamed;

public interface ValueAction {
    void accept(Object value);
}
