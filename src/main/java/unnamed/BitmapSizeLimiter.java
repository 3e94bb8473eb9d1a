/*
 * Bitmap loader wrapper for the media session: bitmaps from the wrapped loader that are larger than
 * the limit on either side are scaled down, keeping their aspect ratio. The limit is a size in
 * pixels, or the larger of a display based pair (one per orientation).
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.media3.common.util.BitmapLoader;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

public final class BitmapSizeLimiter implements BitmapLoader {
    public final BitmapLoader delegate;
    public final int maxSize;

    public BitmapSizeLimiter(BitmapLoader delegate, int maxSize) {
        this.delegate = delegate;
        this.maxSize = maxSize;
    }

    public BitmapSizeLimiter(BitmapLoader delegate, ImmutableIntArray sizes) {
        this(delegate, Math.max(sizes.get(0), sizes.get(1)));
    }

    @Override
    public final boolean supportsMimeType(String mimeType) {
        return delegate.supportsMimeType(mimeType);
    }

    @Override
    public final ListenableFuture<Bitmap> decodeBitmap(byte[] data) {
        return limit(delegate.decodeBitmap(data));
    }

    @Override
    public final ListenableFuture<Bitmap> loadBitmap(Uri uri) {
        return limit(delegate.loadBitmap(uri));
    }

    private ListenableFuture<Bitmap> limit(ListenableFuture<Bitmap> future) {
        return Futures.transform(future, bitmap -> {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (maxSize <= 0 || (w <= maxSize && h <= maxSize)) return bitmap;
            float scale = (float) maxSize / Math.max(w, h);
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }, MoreExecutors.directExecutor());
    }
}
