/*
 * A component that owns a LauncherRegistry for its activity-result launchers.
 */
package unnamed;

public abstract class ComponentHost {
    public LauncherRegistry registry;
}
