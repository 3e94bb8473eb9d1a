/*
 * A value that may not be available yet: get is only valid while isAvailable is true.
 */
package unnamed;

public interface PendingValue {
    Object get();

    boolean isAvailable();
}
