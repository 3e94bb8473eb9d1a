/*
 * Decorates a loader so that each future it returns is transformed by MappingFunction in mode 2 on
 * DirectExecutor. The load methods cast delegate to AsyncLoader, so they need an instance built
 * with the loader constructor; the Context constructor stores a Context there.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * Wraps an {@link AsyncLoader} and maps the results of its futures.
 */
public final class MappingSource implements AsyncLoader {

  public int currentIndex;
  public final Object delegate;

  /**
   * Wraps the given loader.
   *
   * @param delegate The wrapped loader.
   */
  public MappingSource(AsyncLoader delegate, int num) {
    this.delegate = delegate;
    currentIndex=num;
  }

  public MappingSource(Context context) {
    delegate = context;
    currentIndex=-1;
  }
  @Override
  public ListenableFuture loadFromSpec(AudioAttributesInfo a) {
    ListenableFuture future = ((AsyncLoader) delegate).loadFromSpec(a);
      // A null future from the delegate is returned as null rather than transformed.
      if(future == null) return null;
    return Futures.transform(future,new MappingFunction(this, (byte) (2)), DirectExecutor.INSTANCE);
  }

  @Override
  public ListenableFuture loadUri(Uri uri) {
    return Futures.transform(((AsyncLoader) delegate).loadUri(uri),new MappingFunction(this, (byte) (2)), DirectExecutor.INSTANCE);
  }

  @Override
  public ListenableFuture loadBytes(byte[] bytes) {
    return Futures.transform(((AsyncLoader) delegate).loadBytes(bytes),new MappingFunction(this, (byte) (2)), DirectExecutor.INSTANCE);
  }

}
