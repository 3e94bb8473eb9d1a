/*
 * Media button intents for the widgets: isMediaKey tells whether a key code is one of the media
 * transport keys, and buttonIntent builds the ACTION_MEDIA_BUTTON intent for the playback service
 * carrying a key-down event for that key, plus any extras and the session uri when known.
 * sessionUri names the playback service's session, which a custom action intent must carry.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.media3.session.MediaSession;

import app.solmeren.PlaybackService;

import java.lang.reflect.Method;

public final class MediaButtonIntents {
    public static boolean isMediaKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return true;
            default:
                return false;
        }
    }

    public static Intent buttonIntent(Context context, int keyCode, Bundle extras, Uri sessionUri, Class service) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setData(sessionUri);
        intent.setComponent(new ComponentName(context, service));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        if (!extras.isEmpty()) {
            intent.putExtras(extras);
        }
        return intent;
    }

    private static Method getUri;

    /** The uri media3 finds the playback service's session by, or null while no session runs. */
    public static Uri sessionUri() {
        Listener listener = PlaybackBridge.listener;
        MediaSession session = listener != null ? ((PlaybackService) listener.target).session : null;
        if (session == null) return null;
        try {
            // media3 keeps the session's uri to itself; its getter is looked up once.
            if (getUri == null) {
                Method method = MediaSession.class.getDeclaredMethod("getUri");
                method.setAccessible(true);
                getUri = method;
            }
            return (Uri) getUri.invoke(session);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
