/*
 * Runs on the widget's main handler once a cover has been loaded in the background. If the widgets
 * still show the same cover key, it stores the cover, its tint and its blurred background in
 * WidgetRenderer and refreshes the widgets; a cover for a key no longer shown is dropped.
 */
package unnamed;

import android.graphics.Bitmap;

public final class CoverUpdate implements Runnable {
    public final String key;
    public final Bitmap cover;
    public final Integer dominantColor;
    public final Bitmap blurred;

    public CoverUpdate(String key, Bitmap cover, Integer dominantColor, Bitmap blurred) {
        this.key = key;
        this.cover = cover;
        this.dominantColor = dominantColor;
        this.blurred = blurred;
    }

    @Override
    public void run() {
        if (!key.equals(WidgetRenderer.lastCoverKey)) return;
        WidgetRenderer.coverBitmap = cover;
        WidgetRenderer.dominantColor = dominantColor;
        WidgetRenderer.blurredCover = blurred;
        WidgetRenderer.refreshWidgets();
    }
}
