/*
 * Streams one application asset as a data source. open maps the request URI's path to an asset
 * name, opens it for random access and records its length. read hands out bytes while counting
 * that length down, and close releases the stream. opened records that transferStarted was
 * reported, so close reports transferEnded only after an open that succeeded.
 */
package unnamed;

import android.net.Uri;
import androidx.media3.datasource.AssetDataSource.AssetDataSourceException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Data source that reads files from the application's assets.
 */
public final class AssetDataSource extends BaseDataSource {

  public final AssetManager assets;

  public boolean opened;
  public InputStream inputStream;
  public long bytesRemaining;
  public Uri uri;

  public AssetDataSource(Context context) {
    super(/* isNetwork= */ false);
    assets = context.getAssets();
  }

  @Override
  public long open(DataSpec dataSpec) throws AssetDataSourceException {
    try {
      uri = dataSpec.uri;
      String path = dataSpec.uri.getPath();
      path.getClass();
      // Both the 15-character /android_asset/ prefix and a bare leading slash are stripped, so
      // /android_asset/a.mp3 and /a.mp3 both become a.mp3.
      if (path.startsWith("/android_asset/")) path = path.substring(15);
      else if (path.startsWith("/")) path = path.substring(1);
      transferInitializing(dataSpec);
      inputStream = assets.open(path, AssetManager.ACCESS_RANDOM);
      long skipped = inputStream.skip(dataSpec.position);
      if (skipped < dataSpec.position) {
        throw new AssetDataSourceException(null);
      }
      // After the skip to the requested position, available() is the length left from there.
      long assetLength = inputStream.available();
      bytesRemaining = assetLength;
      if (assetLength == Integer.MAX_VALUE) {
        // Integer.MAX_VALUE is treated as an unknown length.
        bytesRemaining = -1;
      }
    } catch (AssetDataSourceException e) {
      // This exception is rethrown unchanged, and any other IOException is wrapped in a new one.
      throw e;
    } catch (IOException e) {
      throw new AssetDataSourceException(e);
    }
    // This is set only after every open step has succeeded, so a failed open leaves close with no
    // transferEnded to report.
    opened = true;
    transferStarted(dataSpec);
    return bytesRemaining;
  }

  @Override
  public void close() throws AssetDataSourceException {
    try {
      if (inputStream != null) {
        inputStream.close();
      }
    } catch (IOException e) {
      throw new AssetDataSourceException(e);
    } finally {
      inputStream = null;
      uri = null;
      if (opened) {
        opened = false;
        transferEnded();
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws AssetDataSourceException {
    // A zero-length request returns 0 even at end of data; only a nonzero request reports the end
    // as -1.
    if (length == 0) {
      return 0;
    }
    if (bytesRemaining == 0) {
      return -1;
    }
    int bytesToRead = length;
    if (bytesRemaining != -1) {
      // With 100 bytes left and a length of 4096, only 100 bytes are requested. The cast cannot
      // overflow, because the minimum never exceeds length.
      bytesToRead = (int) Math.min(bytesRemaining, bytesToRead);
    }
    int bytesRead;
    try {
      bytesRead = inputStream.read(buffer, offset, bytesToRead);
    } catch (IOException e) {
      throw new AssetDataSourceException(e);
    }
    if (bytesRead == -1) {
      return -1;
    }
    if (bytesRemaining != -1) {
      bytesRemaining -= bytesRead;
    }
    bytesTransferred(bytesRead);
    return bytesRead;
  }

  @Override
  public Uri getUri() {
    return uri;
  }
}
