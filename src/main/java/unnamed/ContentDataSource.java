/*
 * Streams bytes from a URI opened through the ContentResolver, in the open, read, close order of
 * BaseDataSource. open gets a file descriptor, skips to its start offset and sets remaining. read
 * counts remaining down, and close releases the stream and descriptor. A remaining of -1 means the
 * length is unknown and reads are not capped.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.ContentDataSource.ContentDataSourceException;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.DataSpec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Objects;

public final class ContentDataSource extends BaseDataSource
{
    public AssetFileDescriptor descriptor;
    public boolean opened;
    public final ContentResolver resolver;
    /**
     * Bytes left to read; -1 means unknown and 0 means the end has been reached.
     */
    public long remaining;
    public FileInputStream stream;
    public Uri uri;

    public ContentDataSource(final Context context) {
        super(false);
        this.resolver = context.getContentResolver();
    }

    @Override
    public final long open(final DataSpec dataSpec) throws DataSourceException {
        this.uri = dataSpec.uri;
        final Uri normalized = dataSpec.uri.normalizeScheme();
        this.transferInitializing(dataSpec);
        final boolean isContent = Objects.equals(normalized.getScheme(), "content");
        final ContentResolver resolver = this.resolver;
        try {
            AssetFileDescriptor stream;
            // For content URIs the extra asks the provider for the media in its original format
            // rather than a transcoded copy; other schemes are opened read-only.
            if (isContent) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("android.provider.extra.ACCEPT_ORIGINAL_MEDIA_FORMAT", true);
                stream = resolver.openTypedAssetFileDescriptor(normalized, "*/*", bundle);
            }
            else {
                stream = resolver.openAssetFileDescriptor(normalized, "r");
            }
            this.descriptor = stream;
            if (stream != null) {
                final long length = stream.getLength();
                final FileInputStream input = new FileInputStream(this.descriptor.getFileDescriptor());
                this.stream = input;
                boolean outOfRange = false;
                // Only -1, meaning unknown, may be negative; any other negative length fails the
                // open.
                if (length != -1L && 0L > length) {
                    throw new ContentDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
                }
                final long startOffset = this.descriptor.getStartOffset();
                // n is zero only when skip covered the whole start offset, and a short skip fails
                // the open, so remaining = length - n ends up equal to length.
                final long n = input.skip(startOffset) - startOffset;
                if (n != 0L) {
                    throw new ContentDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
                }
                if (length == -1L) {
                    final FileChannel channel = input.getChannel();
                    // With unknown length, a channel of size 0 is treated as unbounded; otherwise
                    // the rest of the file from the current position is used, so size 1000 at
                    // offset 200 gives 800.
                    if (channel.size() == 0L) {
                        this.remaining = -1L;
                    }
                    else {
                        this.remaining = channel.size() - channel.position();
                        if (this.remaining < 0L) {
                            outOfRange = true;
                        }
                        if (outOfRange) {
                            throw new ContentDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
                        }
                    }
                }
                else {
                    this.remaining = length - n;
                    if (this.remaining < 0L) {
                        outOfRange = true;
                    }
                    if (outOfRange) {
                        throw new ContentDataSourceException(null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
                    }
                }
                this.opened = true;
                this.transferStarted(dataSpec);
                return this.remaining;
            }
        }
        catch (DataSourceException ex) {
            throw ex;
        }
        catch (IOException ex2) {
            throw new ContentDataSourceException(ex2);
        }
        // Reached when the resolver returned a null descriptor.
        throw new ContentDataSourceException(new IOException("Could not open file descriptor for: " + normalized));
    }

    /**
     * The nested finally blocks close the descriptor even if closing the stream throws, and clear
     * both fields. They call transferEnded only after a successful open, so it runs once per open.
     */
    @Override
    public final void close() throws DataSourceException {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        }
        catch (IOException ex) {
            throw new ContentDataSourceException(ex);
        }
        finally {
            this.uri = null;
            this.stream = null;
            try {
                if (this.descriptor != null) {
                    this.descriptor.close();
                }
            }
            catch (IOException ex2) {
                throw new ContentDataSourceException(ex2);
            }
            finally {
                this.descriptor = null;
                if (this.opened) {
                    this.opened = false;
                    this.transferEnded();
                }
            }
        }
    }

    @Override
    public final int read(final byte[] buffer, final int offset, int length) throws DataSourceException {
        if (length == 0) {
            return 0;
        }
        if (this.remaining != 0L) {
            try {
                if (this.remaining != -1L) {
                    // With a known remaining, a read is capped at the bytes left: 5 left and 100
                    // asked reads at most 5.
                    length = (int)Math.min(this.remaining, length);
                }
                length = this.stream.read(buffer, offset, length);
                if (length != -1) {
                    if (this.remaining != -1L) {
                        this.remaining -= length;
                    }
                    this.bytesTransferred(length);
                    return length;
                }
                return -1;
            }
            catch (IOException ex) {
                throw new ContentDataSourceException(ex);
            }
        }
        return -1;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }
}
