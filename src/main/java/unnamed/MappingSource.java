/*
 * Decorates a loader so that each future it returns is transformed by MappingFunction in mode 2 on
 * the direct executor. The load methods cast delegate to BitmapLoader, so they need an instance built
 * with the loader constructor; the Context constructor stores a Context there.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.BitmapLoader;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Wraps a {@link BitmapLoader} and maps the results of its futures.
 */
public final class MappingSource implements BitmapLoader {

  public int maxBitmapSize;
  public final Object delegate;

  /**
   * Wraps the given loader.
   *
   * @param delegate The wrapped loader.
   */
  public MappingSource(BitmapLoader delegate, int maxBitmapSize) {
    this.delegate = delegate;
    this.maxBitmapSize=maxBitmapSize;
  }

  public MappingSource(Context context) {
    delegate = context;
    maxBitmapSize=-1;
  }
  @Override
  public ListenableFuture loadBitmapFromMetadata(MediaMetadata metadata) {
    ListenableFuture future = ((BitmapLoader) delegate).loadBitmapFromMetadata(metadata);
      // A null future from the delegate is returned as null rather than transformed.
      if(future == null) return null;
    return Futures.transform(future,new MappingFunction(this, (byte) (2)), MoreExecutors.directExecutor());
  }

  @Override
  public boolean supportsMimeType(String mimeType) {
    return ((BitmapLoader) delegate).supportsMimeType(mimeType);
  }

  @Override
  public ListenableFuture loadBitmap(Uri uri) {
    return Futures.transform(((BitmapLoader) delegate).loadBitmap(uri),new MappingFunction(this, (byte) (2)), MoreExecutors.directExecutor());
  }

  @Override
  public ListenableFuture decodeBitmap(byte[] bytes) {
    return Futures.transform(((BitmapLoader) delegate).decodeBitmap(bytes),new MappingFunction(this, (byte) (2)), MoreExecutors.directExecutor());
  }

}
