/*
 * A downloaded file after it was stored: its content uri, shown name, mime type and whether it
 * went to Pictures rather than Download.
 */
package unnamed;

import android.net.Uri;

public final class SavedFile {
    public final Uri uri;
    public final String name;
    public final String mimeType;
    public final boolean pictures;

    public SavedFile(Uri uri, String name, String mimeType, boolean pictures) {
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        this.pictures = pictures;
    }
}
