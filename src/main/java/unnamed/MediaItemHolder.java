/*
 * Player state as listeners are told of it: the item it is at.
 */
package unnamed;

import androidx.media3.common.MediaItem;

public final class MediaItemHolder {
    public final MediaItem item;

    public MediaItemHolder(MediaItem item) {
        this.item = item;
    }
}
