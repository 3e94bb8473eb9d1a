/*
 * Merged small objects picked by kind. Kind 10 is the media session callback: it offers the
 * shuffle, repeat and like buttons to controllers and passes those commands on to the page.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

import app.solmeren.PlaybackService;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class CacheTag implements MediaSession.Callback {
    public final byte kind;

    public CacheTag(byte kind) {
        this.kind = kind;
    }

    @Override
    public final MediaSession.ConnectionResult onConnect(MediaSession session, MediaSession.ControllerInfo controller) {
        SessionCommands commands = MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                .add(PlaybackService.SHUFFLE)
                .add(PlaybackService.REPEAT)
                .add(PlaybackService.LIKE)
                .build();
        return new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                .setAvailableSessionCommands(commands)
                .build();
    }

    @Override
    public final ListenableFuture<SessionResult> onCustomCommand(MediaSession session, MediaSession.ControllerInfo controller,
            SessionCommand command, Bundle args) {
        String action = command.customAction;
        // The page takes the last part of the action name: app.solmeren.SHUFFLE becomes shuffle.
        PlaybackBridge.evaluateScript(action.substring(action.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT));
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
    }
}
