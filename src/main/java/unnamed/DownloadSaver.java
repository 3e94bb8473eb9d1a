/*
 * Fetches a file over https and stores it in the shared Pictures folder for images, or the
 * Downloads folder otherwise, inside an app subfolder. saveIfRoomFile checks the URL against the
 * host, port and path rules, then posts a StoragePermissionTask to the main thread. downloadFile
 * does the blocking work: it follows up to three https redirects by hand, settles the MIME type
 * and file name, then writes either through MediaStore (API 29 and later) or to a plain file
 * (earlier versions). Both write paths go through copyCapped, which enforces the size limit.
 * saveFileAsync runs downloadFile, turns any throwable into a null result and posts a Task with it
 * to mainHandler.
 */
package unnamed;

import kotlin.Result.Failure;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import app.solmeren.SolmerenApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Downloads a file the room sent you, and saves it. */
public abstract class DownloadSaver {
    public static int counter;

    /** Anything bigger is thrown away. */
    private static final long maxBytes = 50L * 1024 * 1024;

    /** The only hosts a file may come from. */
    public static final Set<String> allowedHosts = Collections.singleton("room-server.example");

    /** Main-thread handler. */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads run one after the other. */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 0));

    /** The mime-type, cleaned: the lowercase essence before the ";",
     *  or an empty string if it's gibberish. */
    public static String mimeEssence(String contentType) {
        String essence = StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString().toLowerCase(Locale.ROOT);
        // Accepts only type/subtype made of lowercase letters, digits, dots, plus and minus, each
        // part starting with a letter or digit: "image/png" and "application/vnd.ms-excel" pass,
        // while "image", "image/" or "text/ html" give an empty string.
        Pattern regex = Pattern.compile("^[a-z0-9][a-z0-9.+-]*/[a-z0-9][a-z0-9.+-]*$");
        return regex.matcher(essence).matches() ? essence : "";
    }

    /** Copies [source] over, but at most [maxBytes] – then it's too big. */
    public static void copyCapped(InputStream source, OutputStream target) throws IOException {
        // Reads in 64 KiB chunks and checks the running total before each write, so the chunk that
        // pushes the total past the cap is never written.
        byte[] buffer = new byte[65536];
        long total = 0L;
        while (true) {
            int read = source.read(buffer);
            if (read < 0) return;
            total += read;
            // With the cap of 52,428,800 bytes, a stream of exactly that size is copied in full,
            // while one byte more throws and leaves a partly written target for the caller to
            // delete.
            if (total > maxBytes) throw new IOException("too big");
            target.write(buffer, 0, read);
        }
    }

    /** Downloads. Blocking – only on [ioExecutor]! */
    public static SavedFile downloadFile(String url, String suggestedName, String hintedMime) throws IOException {
        // Follow the redirects one by one, at most three of them, and only to https.
        URL place = new URL(url);
        // Each pass opens a fresh connection with automatic redirects off, so every hop's Location
        // can be checked before it is followed.
        int redirects = 0;
        HttpURLConnection connection;
        int status;
        while (true) {
            connection = (HttpURLConnection) place.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Solmeren");
            try {
                status = connection.getResponseCode();
                // The loop ends on any non-3xx status or once three redirects were taken; a fourth
                // 3xx reply then falls through to the status check below and fails as a non-200.
                if (status < 300 || status >= 400 || redirects >= 3) break;
                String next = connection.getHeaderField("Location");
                if (next == null) throw new IOException("redirect without a place");
                place = new URL(place, next);
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            connection.disconnect();
            // The scheme is checked after resolving, so a relative Location inherits https and an
            // absolute http one is rejected.
            if (!Intrinsics.areEqual(place.getProtocol(), "https")) throw new IOException("redirect off https");
            redirects++;
        }
        // Only 200 counts as success; 204, 206 or a redirect left over after the limit all throw
        // here, after disconnecting, because the finally below is not yet in force.
        if (status != 200) {
            connection.disconnect();
            throw new IOException(Joiner.prefixed(status, "HTTP "));
        }
        try {
            // Size first, then read – a lying server is caught by the cap either way.
            long size = connection.getContentLengthLong();
            // getContentLengthLong returns -1 when the length is unknown, which passes this check;
            // copyCapped then enforces the limit while reading.
            if (size > maxBytes) throw new IOException("too big: " + size + " bytes");
            // A caller-supplied type wins over the response header, and the header is reduced by
            // mimeEssence, so an unusable value ends up empty and becomes application/octet-stream
            // on the next line.
            String mime = hintedMime.length() != 0 ? hintedMime : mimeEssence(connection.getContentType() != null ? connection.getContentType() : "");
            if (mime.length() == 0) mime = "application/octet-stream";
            boolean isPicture = mime.startsWith("image/");
            // The file name should have an ending if you know it – else we add one
            // ourselves (server says png, name has no ending → picture.png).
            String name = sanitizeFileName(suggestedName);
            if (!StringsKt.contains(name, '.', false)) {
                // getExtensionFromMimeType returns null for types it doesn't know, and the name is
                // then kept without an ending.
                String ending = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                if (ending != null) name = name + "." + ending;
            }
            InputStream source = connection.getInputStream();
            Throwable failure = null;
            try {
                Uri saved;
                if (Build.VERSION.SDK_INT >= 29) {
                    saved = saveToMediaStore(source, name, mime, isPicture);
                } else {
                    saved = saveToLegacyStorage(source, name, mime, isPicture);
                }
                Log.i("Solmeren", "save file: saved " + (isPicture ? "a picture" : "a file") + " into " + (isPicture ? "Pictures" : "Download") + "/Solmeren");
                // The storage may have named the file differently; report the name it got.
                String stored = queryDisplayName(saved);
                return new SavedFile(saved, stored != null ? stored : name, mime, isPicture);
            } catch (Throwable t) {
                // The failure is recorded before rethrowing so closeWithFailure receives it along
                // with the stream.
                failure = t;
                throw t;
            } finally {
                AppUtils2.closeWithFailure(source, failure);
            }
        } finally {
            // Disconnects on every path past the status check, including when saving throws.
            connection.disconnect();
        }
    }

    /** Same thing as above, but not while anyone's waiting – and whatever happens,
     *  the chat gets a say. */
    public static void saveFileAsync(String url, String suggestedName, String hintedMime) {
        Object result;
        try {
            // Every throwable from downloadFile, errors included, is caught and wrapped, so a
            // failed download never escapes and the Task below is still posted.
            result = downloadFile(url, suggestedName, hintedMime);
        } catch (Throwable t) {
            result = new Failure(t);
        }
        Throwable failure = result instanceof Failure ? ((Failure) result).exception : null;
        if (failure != null) Log.w("Solmeren", "save file: failed (" + failure.getClass().getSimpleName() + ": " + failure.getMessage() + ")");
        SavedFile saved;
        if (result instanceof Failure) saved = null; else saved = (SavedFile) result;
        // The Task gets the URL plus the SavedFile, or null when the download failed.
        mainHandler.post(new Task(url, saved, (byte) 2));
    }

    /** Writes the file to public Pictures or Downloads (API ≤ 28). You need the permission ([WRITE_EXTERNAL_STORAGE]) for that –
     *  else we write into the app's own folder of that kind, which we can write into without any permission. */
    public static Uri saveToLegacyStorage(InputStream source, String name, String mime, boolean isPicture) throws IOException {
        SolmerenApp context = AppUtils2.getApp();
        String type = isPicture ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
        File storageRoot;
        // With WRITE_EXTERNAL_STORAGE granted the shared folder is used; otherwise the
        // app-specific external folder, which getExternalFilesDir returns as null when shared
        // storage isn't available.
        if (AppUtils2.getApp().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            storageRoot = Environment.getExternalStoragePublicDirectory(type);
        } else {
            storageRoot = context.getExternalFilesDir(type);
            if (storageRoot == null) throw new IOException("no storage");
        }
        // mkdirs' result is ignored below: if the folder can't be made, opening the output stream
        // throws instead.
        File folder = new File(storageRoot, "Solmeren");
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        File target = new File(folder, name);
        int n = 1;
        // Picks the first free name, numbering from the original name each time: with photo.png
        // and photo (1).png taken the loop ends at photo (2).png, and a name without a dot such as
        // notes becomes notes (1).
        while (target.exists()) {
            int dot = name.lastIndexOf('.');
            String base = dot == -1 ? name : name.substring(0, dot);
            String ending = StringsKt.contains(name, '.', false) ? "." + StringsKt.substringAfterLast(name, '.', name) : "";
            target = new File(folder, base + " (" + n + ")" + ending);
            n++;
        }
        // Write it into a ".part" file first and rename only when it's complete –
        // so you never see a half-finished file.
        File part = new File(folder, target.getName() + ".part");
        try {
            FileOutputStream stream = new FileOutputStream(part);
            Throwable failure = null;
            try {
                copyCapped(source, stream);
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                AppUtils2.closeWithFailure(stream, failure);
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an IOException here.
            if (!part.renameTo(target)) throw new IOException("could not name it");
        } finally {
            // Also runs on success, where the part file was already renamed away and delete does
            // nothing; after a failure it removes the leftover.
            part.delete();
        }
        // The scan runs asynchronously with no callback, so the file may not show up in galleries
        // right away.
        MediaScannerConnection.scanFile(context, new String[]{target.getPath()}, new String[]{mime}, null);
        // The authority must match a FileProvider declared for the app; getUriForFile throws
        // IllegalArgumentException if none of its configured paths covers the target.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".files", target);
    }

    /** Writes the file into public Pictures or Downloads via MediaStore (API ≥ 29,
     *  no permission needed). The row is made pending, written, then released. */
    public static Uri saveToMediaStore(InputStream source, String name, String mime, boolean isPicture) throws IOException {
        ContentResolver resolver = AppUtils2.getApp().getContentResolver();
        // Images go into the Images collection of the primary external volume, everything else
        // into the Downloads Uri from PlatformCalls.
        Uri place = isPicture ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) : PlatformCalls.getDownloadsUri();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, (isPicture ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS) + "/Solmeren");
        // IS_PENDING 1 keeps the row hidden from other apps while it is written; the update below
        // clears it once the copy has finished.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri saved = resolver.insert(place, values);
        if (saved == null) throw new IOException("no place to save it");
        try {
            OutputStream stream = resolver.openOutputStream(saved);
            if (stream == null) throw new IOException("could not write");
            Throwable failure = null;
            try {
                copyCapped(source, stream);
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                AppUtils2.closeWithFailure(stream, failure);
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(saved, done, null, null);
            return saved;
        } catch (Exception e) {
            try {
                resolver.delete(saved, null, null);
            } catch (Throwable ignored) {
                // a half-written file in Downloads is no good; failing to remove it changes nothing
            }
            throw e;
        }
    }

    /** What the storage calls the file we saved – not necessarily what we did. */
    public static String queryDisplayName(Uri uri) {
        Object result;
        try {
            ContentResolver resolver = AppUtils2.getApp().getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            // query returns null when the provider can't be reached; that and an empty cursor both
            // lead to null.
            if (cursor == null) {
                result = null;
            } else {
                Throwable failure = null;
                try {
                    if (cursor.moveToFirst()) result = cursor.getString(0); else result = null;
                } catch (Throwable t) {
                    failure = t;
                    throw t;
                } finally {
                    AppUtils2.closeWithFailure(cursor, failure);
                }
            }
        } catch (Throwable t) {
            result = new Failure(t);
        }
        // Null comes back for a missing cursor, no row, an empty name or any throwable, and the
        // caller then falls back to the name it chose.
        String it = (String) ((result instanceof Failure) ? null : result);
        return it != null && it.length() > 0 ? it : null;
    }

    /** Throws everything away that is no good in a file name – and everything that
     *  isn't a file name at all, like slashes. */
    public static String sanitizeFileName(String source) throws IOException {
        // Keeps only what follows the last slash and then the last backslash, so
        // dir/sub\report.pdf is reduced to report.pdf.
        String afterSlash = StringsKt.substringAfterLast(source, '/', source);
        String rest = StringsKt.substringAfterLast(afterSlash, '\\', afterSlash);
        StringBuilder clean = new StringBuilder();
        int i = 0;
        int length = rest.length();
        while (i < length) {
            char letter = rest.charAt(i);
            // Drops characters below 32, DEL and the characters <>:"|?*; everything else stays,
            // including spaces inside the name.
            if (letter < 32 == false && !StringsKt.contains("<>:\"|?*\u007f", letter, false)) clean.append(letter);
            i++;
        }
        String cleaned = StringsKt.trim(clean.toString()).toString();
        // Strip dots from both ends, so a name made only of dots ends up empty.
        char[] skip = {'.'};
        int start = 0;
        int end = cleaned.length() - 1;
        boolean pastStart = false;
        // Walks leading dots forward, then, once a non-dot is seen, walks trailing dots back:
        // "..a.b." gives start 2 and end 4, so the name is a.b, while an all-dot name leaves start
        // past end and an empty name.
        while (start <= end) {
            char ch = cleaned.charAt(!pastStart ? start : end);
            int index = -1;
            for (int k = 0; k < 1; k++) { if (ch == skip[k]) { index = k; break; } }
            boolean skipped = index >= 0;
            if (!pastStart) {
                if (!skipped) pastStart = true; else start++;
            } else {
                if (!skipped) break;
                end--;
            }
        }
        String name = cleaned.subSequence(start, end + 1).toString();
        // The cleaned name is cut to 120 characters, and an empty result gets a fixed fallback
        // name.
        name = StringsKt.take(name, 120);
        return name.length() == 0 ? "Solmeren file" : name;
    }

    /** Only from the room server – never from anywhere else.
     *  Returns whether the request was ours to answer at all. */
    public static boolean saveIfRoomFile(String url, String fileName, String mimeType) {
        Object result;
        try {
            URI uri = new URI(url);
            String rawPath = uri.getRawPath();
            result = Intrinsics.areEqual(uri.getScheme(), "https") && allowedHosts.contains(uri.getHost()) && SetsKt.setOf(new Integer[]{-1, 443}).contains(uri.getPort()) && uri.getRawUserInfo() == null && (rawPath != null ? rawPath : "").startsWith("/m/");
        } catch (Throwable t) {
            result = new Failure(t);
        }
        if (!(Boolean) ((result instanceof Failure) ? Boolean.FALSE : result)) {
            Log.w("Solmeren", "save file: refused, not a file of the room server");
            return false;
        }
        // The hinted type is cleaned here, so garbage becomes empty and the download later falls
        // back to the response header.
        String hintedMime = mimeEssence(mimeType);
        // The work continues on the main thread through StoragePermissionTask; returning true only
        // means the URL was accepted, not that the file was saved.
        mainHandler.post(new StoragePermissionTask(url, fileName, hintedMime, (byte) 0));
        return true;
    }
}
