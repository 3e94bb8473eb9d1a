/*
 * Declares a single check, isReady, for types that can report readiness.
 */
package unnamed;

public interface Activatable {
    boolean isReady();
}
