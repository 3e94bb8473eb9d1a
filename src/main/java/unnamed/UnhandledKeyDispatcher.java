/*
 * Searches a view tree for a view that takes an unhandled key event, going only into views
 * recorded in trackedViews. For each tracked view it first tries that view's children. It then
 * reads the listener list stored in the view's tag, and the view is the target when its newest
 * listener takes the event.
 */
package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import app.solmeren.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyDispatcher {

    public WeakReference weakOwner;
    public WeakHashMap trackedViews;

    public static final ArrayList listeners = new ArrayList();

    public SparseArray viewTags;

    public final View findUnhandledKeyTarget(final View view, final KeyEvent event) {
        final WeakHashMap trackedViews = this.trackedViews;
        // A null map, or a view missing from trackedViews, ends the search at that view and yields
        // null, so untracked subtrees are never walked.
        if (trackedViews != null && trackedViews.containsKey(view)) {
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                // Children are tried from the last index down to 0.
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    final View child = findUnhandledKeyTarget(group.getChildAt(i), event);
                    if (child != null) {
                        return child;
                    }
                }
            }
            final ArrayList listeners = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (listeners != null) {
                // Only the most recently added listener is consulted.
                final int i = listeners.size() - 1;
                if (i >= 0) {
                    // Throws NullPointerException if the newest list entry is null.
                    if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(view, event)) {
                        return view;
                    }
                }
            }
        }
        return null;
    }
}
