/*
 * A connected controller as the session sees it: the key it was registered under in the
 * connected-controllers map.
 */
package unnamed;

public final class ControllerInfo2 {
    public final Object key;

    public ControllerInfo2(Object key) {
        this.key = key;
    }

    /**
     * Stand-in caller for a media button intent that came with no known controller: keyed by the
     * intent's target package, or by the intent itself when it names none.
     */
    public static ControllerInfo2 forMediaButton(android.content.Intent intent) {
        android.content.ComponentName component = intent.getComponent();
        return new ControllerInfo2(component != null ? component.getPackageName() : intent);
    }

    /** Where state changes for this controller are sent; null for controllers without one. */
    public BrowserCallback callback;
}
