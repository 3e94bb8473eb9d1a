/*
 * A connected controller as the session sees it: the key it was registered under in the
 * connected-controllers map.
 */
package unnamed;

public final class ConnectedController {
    public final Object key;

    public ConnectedController(Object key) {
        this.key = key;
    }

    /**
     * Stand-in caller for a media button intent that came with no known controller: keyed by the
     * intent's target package, or by the intent itself when it names none.
     */
    public static ConnectedController forMediaButton(android.content.Intent intent) {
        android.content.ComponentName component = intent.getComponent();
        return new ConnectedController(component != null ? component.getPackageName() : intent);
    }

    /** Where state changes for this controller are sent; null for controllers without one. */
    public BrowserCallback callback;
}
