/*
 * Wraps a platform MediaSession made by the overridable createSession. It then builds a
 * SessionStub around this controller and a SessionToken that pairs the session's token with that
 * stub. Queue, shuffle and repeat modes, metadata, playback snapshot and rating style are
 * plain public fields with no locking. Only the callback is read and written under lock.
 */
package unnamed;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.RemoteCallbackList;

import androidx.media3.session.legacy.MediaMetadataCompat;
import androidx.media3.session.legacy.PlaybackStateCompat;

import java.util.List;

public class MediaSessionController {
    public final MediaSession session;
    public final SessionStub stub;
    public final SessionToken token;
    public final Bundle extras;
    public final Object lock;
    public final RemoteCallbackList callbacks;
    public List queue;
    public int shuffleMode;
    public int repeatMode;
    public MediaMetadataCompat metadata;
    public PlaybackStateCompat playbackState;
    public RatingStyle ratingStyle;
    public ControllerInfo callback;

    {
        lock = new Object();
        callbacks = new RemoteCallbackList();
    }

    public MediaSessionController(Context context, String tag, Bundle extras) {
        // createSession runs before stub, token and extras are assigned, so an override sees
        // those fields still null.
        session = this.createSession(context, tag, extras);
        stub = new SessionStub(this);
        // The stub must be built first because the token carries it next to the platform session
        // token.
        token = new SessionToken(session.getSessionToken(), stub);
        this.extras = extras;
        session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    public ControllerInfo getCallback() {
        synchronized(lock) {
            return callback;
        }
    }

    public void setCallback(ControllerInfo callback) {
        synchronized(lock) {
            this.callback = callback;
        }
    }

    public MediaSession createSession(Context context, String tag, Bundle extras) {
        return new MediaSession(context, tag);
    }
}
