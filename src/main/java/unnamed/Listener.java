/*
 * Playback state listener registered in PlaybackBridge (kind 2, on the playback service): each new
 * state keeps the foreground flag in step, adds the session to the service and sets the session's
 * shuffle, repeat and like buttons for that state; media3 redraws the service's media notification
 * from the session's changes.
 */
package unnamed;

import app.solmeren.PlaybackService;
import app.solmeren.R;

import com.google.common.collect.ImmutableList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Listener implements Function1<Object, Unit> {
    public final Object target;
    public final byte kind;

    public Listener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object state) {
        PlaybackService service = (PlaybackService) target;
        PlaybackState s = (PlaybackState) state;
        ForegroundServiceController.active = s.isReady();
        if (service.session == null) return Unit.INSTANCE;
        // Media3 keeps the notification only for sessions added to the service.
        service.addSession(service.session);
        service.session.setCustomLayout(ImmutableList.of(
                service.button(R.drawable.ic_notif_shuffle, s.shuffled ? R.string.shuffle_stop : R.string.shuffle, PlaybackService.SHUFFLE),
                service.button(R.drawable.ic_notif_repeat, R.string.repeat, PlaybackService.REPEAT),
                service.button(s.liked ? R.drawable.ic_widget_heart_fill : R.drawable.ic_widget_heart,
                        s.liked ? R.string.unlike : R.string.like, PlaybackService.LIKE)));
        return Unit.INSTANCE;
    }
}
