/*
 * One Runnable for several deferred playback jobs, picked by kind: 3 opens the listen page from the
 * tile once the device is unlocked, 5 publishes a new playback snapshot to the bridge, its
 * controller, its listener and the widgets, and 7 refreshes the media notification of the
 * playback service, keeping it in the foreground only while the page's state plays.
 */
package unnamed;

import app.solmeren.ListenTile;
import app.solmeren.PlaybackService;

public final class StateUpdateRunnable implements Runnable {
    public final byte kind;
    public final Object target;

    public StateUpdateRunnable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((ListenTile) target).openListen();
                return;
            case 5: {
                PlaybackState state = (PlaybackState) target;
                PlaybackBridge.state = state;
                SessionPlayer sessionPlayer = PlaybackBridge.sessionPlayer;
                if (sessionPlayer != null) sessionPlayer.applyState(state);
                Listener listener = PlaybackBridge.listener;
                if (listener != null) listener.invoke(state);
                WidgetRenderer.scheduleRefresh();
                return;
            }
            case 7: {
                PlaybackService service = (PlaybackService) target;
                if (service.session != null) service.onUpdateNotification(service.session, PlaybackBridge.state.isReady());
                return;
            }
            default:
                return;
        }
    }
}
