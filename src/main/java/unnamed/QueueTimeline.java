/*
 * The queue of the legacy media session, rebuilt from a timeline: one queue item per window,
 * with the window's media id and title and its index as the item id. An empty timeline clears
 * the queue.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.session.legacy.MediaDescriptionCompat;
import androidx.media3.session.legacy.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

public final class QueueTimeline {
    public final Host owner;

    public QueueTimeline(Host owner) {
        this.owner = owner;
    }

    public void setTimeline(Timeline timeline) {
        MediaSessionCompat session = this.owner.sessionCompat;
        if (session == null) {
            return;
        }
        if (timeline.isEmpty()) {
            session.setQueue(null);
            return;
        }
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        Timeline.Window window = new Timeline.Window();
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            MediaItem item = timeline.getWindow(i, window).mediaItem;
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(item.mediaId)
                    .setTitle(item.mediaMetadata.title)
                    .build();
            items.add(new MediaSessionCompat.QueueItem(description, i));
        }
        session.setQueue(items);
    }
}
