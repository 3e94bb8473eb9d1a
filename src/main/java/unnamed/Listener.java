/*
 * Playback state listener registered in PlaybackBridge (kind 2, on the playback service): each new
 * state keeps the foreground flag in step and refreshes the service's media notification.
 */
package unnamed;

import app.solmeren.PlaybackService;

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
        ForegroundServiceController.active = ((PlaybackState) state).isReady();
        if (service.session != null) service.onUpdateNotification(service.session);
        return Unit.INSTANCE;
    }
}
