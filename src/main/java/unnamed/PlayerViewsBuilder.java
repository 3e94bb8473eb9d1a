/*
 * Builds the full player widget views for one layout id from a fixed context, playback state and
 * cover; WidgetRenderer.buildViewsForAllSizes calls it once per size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import kotlin.jvm.functions.Function1;

public final class PlayerViewsBuilder implements Function1 {
    public final Context context;
    public final PlaybackState playback;
    public final Bitmap cover;

    public PlayerViewsBuilder(Context context, PlaybackState playback, Bitmap cover) {
        this.context = context;
        this.playback = playback;
        this.cover = cover;
    }

    @Override
    public Object invoke(Object layout) {
        return WidgetRenderer.buildFullViews(context, ((Number) layout).intValue(), playback, cover);
    }
}
