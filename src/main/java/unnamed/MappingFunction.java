/*
 * Guava Function applied by MappingSource to each loaded bitmap. Mode 2 (the only one MappingSource
 * uses) scales a bitmap larger than the source's limit (maxBitmapSize, in pixels) on either side
 * down to that limit, keeping its aspect ratio; a limit of zero or less leaves the bitmap as it is.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.common.base.Function;

public final class MappingFunction implements Function {
    public final MappingSource source;
    public final byte mode;

    public MappingFunction(MappingSource source, byte mode) {
        this.source = source;
        this.mode = mode;
    }

    @Override
    public Object apply(Object input) {
        Bitmap bitmap = (Bitmap) input;
        int limit = source.maxBitmapSize;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (mode != 2 || limit <= 0 || (w <= limit && h <= limit)) return bitmap;
        float scale = (float) limit / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
