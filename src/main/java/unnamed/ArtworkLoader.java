/*
 * Bitmap loader of the media session (kind 1): decodes artwork bytes and loads artwork URIs on a
 * background thread, using the same artwork loading as the notifications.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.media3.common.util.BitmapLoader;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

/**
 * Implements media3's BitmapLoader. decodeBitmap decodes raw bytes with BitmapFactory, and
 * loadBitmap fetches by the URI's string form through Fail.loadBitmap. Both hand their work to
 * start, which runs it on a new thread. A null bitmap is turned into an IllegalArgumentException,
 * so the returned future fails instead of yielding null.
 */
public final class ArtworkLoader implements BitmapLoader {
    public final byte kind;

    public ArtworkLoader(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean supportsMimeType(String mimeType) {
        // Only MIME types with the image/ prefix are accepted, so "image/png" passes and
        // "video/mp4" is refused.
        return mimeType.startsWith("image/");
    }

    @Override
    public final ListenableFuture<Bitmap> decodeBitmap(byte[] data) {
        return start(() -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) throw new IllegalArgumentException("Could not decode image data");
            return bitmap;
        });
    }

    @Override
    public final ListenableFuture<Bitmap> loadBitmap(Uri uri) {
        return start(() -> {
            Bitmap bitmap = Fail.loadBitmap(uri.toString());
            if (bitmap == null) throw new IllegalArgumentException("Could not load image " + uri);
            return bitmap;
        });
    }

    private static ListenableFuture<Bitmap> start(Callable<Bitmap> work) {
        ListenableFutureTask<Bitmap> task = ListenableFutureTask.create(work);
        // Every request starts a fresh thread named artwork; the task is itself the returned
        // future, so an exception from work reaches callers of get.
        new Thread(task, "artwork").start();
        return task;
    }
}
