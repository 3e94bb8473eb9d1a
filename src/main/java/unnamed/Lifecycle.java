/*
 * Lifecycle of a media session service as its dispatcher drives it: the service it belongs to and
 * the last event handled.
 */
package unnamed;

import androidx.media3.session.MediaSessionService;

public final class Lifecycle {
    public final MediaSessionService service;
    public LifecycleEvent lastEvent;

    public Lifecycle(MediaSessionService service) {
        this.service = service;
    }

    public void handleLifecycleEvent(LifecycleEvent event) {
        this.lastEvent = event;
    }
}
