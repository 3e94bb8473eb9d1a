/*
 * Cache of the WebView provider adapters made for the sign-in profile: one adapter per WebView,
 * kept in a WeakHashMap so an entry never keeps its WebView alive. cachingEnabled switches it on.
 */
package unnamed;

import java.util.WeakHashMap;

public final class ViewCache {
    public static final boolean cachingEnabled = true;
    public static final WeakHashMap adapters = new WeakHashMap();

    private ViewCache() {
    }
}
