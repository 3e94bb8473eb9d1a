/*
 * Events a service lifecycle dispatcher posts.
 */
package unnamed;

public enum LifecycleEvent {
    ON_CREATE, ON_START, ON_STOP, ON_DESTROY
}
