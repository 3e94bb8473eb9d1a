/*
 * A single class that serves as several callback types, with behaviour picked by a kind byte fixed
 * at construction. accept maps kinds to PlayerState transport calls. runTask rejects some kinds
 * and answers the rest with a wrapped result. applyItems, applyInsets and onEvent do the same
 * thing for every kind. The static helpers only build and throw exceptions.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.FlagSet;
import androidx.media3.session.SessionResult;

import java.util.List;

final
public class ActionDispatcher
        implements ItemsAction, TaskAction, PendingValue, EventCallback, OnApplyWindowInsetsListener, ValueAction {

    public final byte kind;

    /**
     * Both arguments are ignored and kind is always 7, which accept handles in its default branch.
     */
    public ActionDispatcher(String name, Rating source) {
        this.kind = 7;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgument(String statement) {
        throw new IllegalArgumentException(statement);
    }

    public static void throwFormatted(String
                                       prefix, int number, Object
                                       suffix) {
        // The three values are joined with no separator, e.g. ("size ", 3, "px") gives "size 3px".
        String message = new StringBuilder(prefix).append(number).append(suffix).toString();
        throw new IllegalArgumentException(message.toString());
    }

    @Override
    public void accept(Object state) {
        final byte kind = this.kind;
        // Any argument that is not a PlayerState fails here with ClassCastException, whatever the
        // kind.
        PlayerState arg = (PlayerState) state;
        switch (kind) {
            case 2:
                arg.prepare();
                return;
            case 0:
                arg.play();
                return;
            case 1:
                arg.pause();
                return;
            case 4:
                arg.stop();
                return;
            case 5:
                arg.seekToDefaultPosition();
                return;
            case 6:
                arg.seekToPrevious();
                return;
            case 11:
                arg.seekToNext();
                return;
            case 12:
                arg.seekToPreviousItem();
                return;
            case 13:
                arg.seekToNextItem();
                return;
            case 15:
                arg.increaseVolume();
                return;
            // Covers kind 7 and every unlisted kind: items are cleared on the state, then the
            // player's whole range is removed, with Integer.MAX_VALUE as the end index.
            default:
                arg.clearItems();
                arg.player.removeItems(0, Integer.MAX_VALUE);
        }
    }

    @Override
    public void applyItems(PlayerState arg, CallerInfo origin, List chain) {
        // Every kind ends in the same setItems call with the given list.
        switch (kind) {
            default:
                arg.setItems(chain);
                return;
            case 8:
                arg.setItems(chain);
        }
    }

    @Override
    public Object get() {
        // Always throws; it is paired with isAvailable, which always returns false.
        throw new IllegalStateException();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Object runTask(SessionHost arg, CallerInfo origin, int logId) {

        // Kinds 3, 10, 18, 16 and 14 null-check arg through getClass() and then throw
        // ClassCastException.
        switch (kind) {
            case 3: {
                arg.getClass();
                throw new ClassCastException();
            }
            case 10: {
                arg.getClass();
                throw new ClassCastException();
            }
            case 18: {
                arg.getClass();
                throw new ClassCastException();
            }
            case 16: {
                arg.getClass();
                throw new ClassCastException();
            }
            case 14: {
                arg.getClass();
                throw new ClassCastException();
            }
            default:{
                // All other kinds resolve the controller for origin and return SessionResult(-6)
                // wrapped by AppUtils2.wrapValue.
                SessionCallback callback = arg.callback;
                arg.resolveController(origin);
                callback.getClass();
                return AppUtils2.wrapValue(new SessionResult(-6));
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat arg) {
        // Reads two inset types from the compat wrapper's impl; each getClass() call fails fast on
        // a null value.
        view.getClass();
        WindowInsetsCompat impl = arg;
        Insets bars = impl.getInsets(647);
        bars.getClass();
        Insets ime = impl.getInsets(8);
        ime.getClass();
        // Bottom padding also covers the keyboard when it is taller than the bars.
        view.setPadding(bars.left,
                bars.top,
                bars.right,
                Math.max(bars.bottom, ime.bottom));
        // Returns InsetsCompat.CONSUMED rather than arg, so the original insets are not passed on
        // from here.
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onEvent(final ControllerListener listener, final FlagSet events) {
        // Wraps the result in a KeyWrapper and hands it to the listener.
        listener.onPlayerEvents(new KeyWrapper(events));
    }

    /**
     * source is ignored; only kind is kept.
     */
    public ActionDispatcher(Object source, byte kind) {
        this.kind = kind;
    }

    public ActionDispatcher(byte kind) {
        this.kind = kind;
    }
}
