/*
 * Static helpers for coroutine jobs, resource closing, range clamping, copying collections into
 * arrays, and image work. Images flow from loadBitmap through fetchBytes into decodeSampledBitmap,
 * and a path starting with "/" is resolved against the backend from BackendSetup. fetchBytes
 * attaches that backend's key only to URLs under its base. shareImage writes a base64 image into
 * the cache folder "shared" and offers it to a share chooser through a FileProvider URI. It uses
 * the current activity from WebViewManager.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;

import app.solmeren.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.regex.Pattern;

import kotlin.ExceptionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;

abstract public class AppUtils2 {
    public static TaskDispatcher callbackHolder;
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final TaskDispatcher EMPTY_CONTEXT = new TaskDispatcher(null, null, null, (byte) 8);
    public static final CacheTag jobKey = new CacheTag((byte) 21);
    public static ValueCallback fileChooserCallback;

    /**
     * Looks up the Job stored in the context under Job.Key and cancels it with the given
     * cause; a context holding no job is left untouched.
     */
    public static final void cancelJob(CoroutineContext coroutineContext, CancellationException cancellationException) {
        Job job = (Job)coroutineContext.get(Job.Key);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    /**
     * A null handler gives null instead of a proxy; otherwise the proxy implements only clazz, is
     * loaded through this class's loader, and routes every interface call to the handler.
     */
    public static Object newProxy(final Class<?> clazz, final InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return clazz.cast(Proxy.newProxyInstance(AppUtils2.class.getClassLoader(), new Class[]{clazz}, invocationHandler));
    }

    /**
     * Closes the resource while keeping the first failure. With no pending error t, an exception
     * from close propagates. With t set, a close failure goes to addSuppressed
     * with t and is not thrown, so the caller can rethrow t. A null closeable does nothing.
     */
    public static final void closeWithFailure(final Closeable closeable, final Throwable t) throws IOException {
        if (closeable != null) {
            if (t == null) {
                closeable.close();
            }
            else {
                try {
                    closeable.close();
                }
                catch (Throwable closeFailure) {
                    ExceptionsKt.addSuppressed(t, closeFailure);
                }
            }
        }
    }

    /**
     * Clamps n into [n2, n3]: clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0. If n2
     * > n3, it throws IllegalArgumentException instead of picking a bound.
     */
    public static int clampInt(final int n, final int n2, final int n3) {
        if (n2 <= n3) {
            return (n < n2) ? n2 : ((n > n3) ? n3 : n);
        }
        final StringBuilder sb = new StringBuilder("Cannot coerce value to an empty range: maximum ");
        sb.append(n3);
        sb.append(" is less than minimum ");
        sb.append(n2);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Same clamp with the lower bound fixed at 0, so clampLong(-5, 100) gives 0 and a negative n2
     * throws.
     */
    public static long clampLong(final long n, final long n2) {
        final long n3 = 0L;
        if (n3 <= n2) {
            return (n < n3) ? n3 : ((n > n2) ? n2 : n);
        }
        final StringBuilder sb = new StringBuilder("Cannot coerce value to an empty range: maximum ");
        sb.append(n2);
        sb.append(" is less than minimum ");
        sb.append(0L);
        sb.append('.');
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Wraps the subscriber in an OwnedSubscriber bound to its context, which must be non-null or
     * requireNonNull throws. That wrapper is passed as both of the first two arguments to
     * AppUtils3.runCoroutine, with the block.
     */
    public static final Object runScoped(final Function2 beginCoroutine, final Continuation subscriber) {
        final OwnedSubscriber ownedSubscriber = new OwnedSubscriber(Objects.requireNonNull(subscriber.getContext()), subscriber);
        return AppUtils3.runCoroutine(ownedSubscriber, ownedSubscriber, beginCoroutine);
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes pixels at the
     * chosen sample size, so a large picture is never decoded at full size.
     */
    public static Bitmap decodeSampledBitmap(final byte[] array, final int reqSize) throws IOException {
        final BitmapFactory.Options inJustDecodeBounds = new BitmapFactory.Options();
        inJustDecodeBounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(array, 0, array.length, inJustDecodeBounds);
        int i = 1;
        // largest power-of-two sample size that keeps both sides at least reqSize
        while (true) {
            final int n = i * 2;
            if (inJustDecodeBounds.outWidth / n < reqSize || inJustDecodeBounds.outHeight / n < reqSize) {
                break;
            }
            i = n;
        }
        final BitmapFactory.Options inSampleSize = new BitmapFactory.Options();
        inSampleSize.inSampleSize = i;
        final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(array, 0, array.length, inSampleSize);
        if (decodeByteArray != null) {
            return decodeByteArray;
        }
        throw new IOException("cover: not a picture");
    }

    /**
     * Reads the whole body into memory, allowing 10 s to connect and 15 s per read; the cast means
     * only http and https URLs can be fetched. Any status outside 200..299 throws IOException.
     * Once the request is set up, the connection is disconnected in finally.
     */
    public static byte[] fetchBytes(final Uri uri) throws IOException {
        final String url = uri.toString();
        final URLConnection openConnection = new URL(url).openConnection();
        final HttpURLConnection httpURLConnection = (HttpURLConnection)openConnection;
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(15000);
        final ReadyInfo backendInstance = BackendSetup.getBackendInstance();
        if (backendInstance != null) {
            final String base = backendInstance.base;
            // the key is only sent to the configured backend, without following redirects
            if (base.length() != 0 && url.startsWith(base.concat("/"))) {
                httpURLConnection.setRequestProperty("X-Solmeren-Key", backendInstance.token);
                httpURLConnection.setInstanceFollowRedirects(false);
            }
        }
        try {
            final int responseCode = httpURLConnection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                throw new IOException("cover: HTTP " + httpURLConnection.getResponseCode());
            }
            final InputStream inputStream = httpURLConnection.getInputStream();
            final byte[] byteArray;
            try {
                // The buffer starts at the stream's available() estimate but never below 8192
                // bytes.
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
                ByteStreamsKt.copyTo(inputStream, byteArrayOutputStream, 8192);
                byteArray = byteArrayOutputStream.toByteArray();
            }
            catch (Throwable t) {
                closeWithFailure(inputStream, t);
                throw t;
            }
            inputStream.close();
            return byteArray;
        }
        finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Returns silently when no activity is current. name is the wanted file name and dataUrl a data
     * URL like "data:image/png;base64,...", of which only the text after the comma is
     * base64-decoded.
     */
    public static void shareImage(final String name, final String dataUrl) throws IOException {
        final Activity currentActivity = WebViewManager.getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        final File folder = new File(currentActivity.getCacheDir(), "shared");
        // Emptying the folder first leaves only the latest shared image in it.
        folder.mkdirs();
        final File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (final File oldFile : listFiles) {
                oldFile.delete();
            }
        }
        // Keeps letters, digits, space, dot, underscore and hyphen, then trims and cuts to 60
        // chars. "My/Pic?" becomes "MyPic.png", and a name with nothing left falls back to the
        // default name.
        final Pattern compile = Pattern.compile("[^\\p{L}\\p{N} ._-]");
        final String replaceAll = compile.matcher(name).replaceAll("");
        String fileName;
        if ((fileName = StringsKt.take(StringsKt.trim((CharSequence) replaceAll).toString(), 60)).length() == 0) {
            fileName = "Solmeren";
        }
        final File imageFile = new File(folder, fileName.concat(".png"));
        final byte[] decode = Base64.decode(StringsKt.substringAfter(dataUrl, ",", dataUrl), Base64.DEFAULT);
        final FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
        try {
            fileOutputStream.write(decode);
        }
        catch (Throwable t) {
            closeWithFailure(fileOutputStream, t);
            throw t;
        }
        fileOutputStream.close();
        // The authority is the package name plus ".files" and must match a FileProvider declared
        // for this app, or getUriForFile throws IllegalArgumentException.
        final Uri imageUri = FileProvider.getUriForFile(currentActivity, currentActivity.getPackageName() + ".files", imageFile);
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/png");
        intent.putExtra("android.intent.extra.STREAM", imageUri);
        // The grant lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        currentActivity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * A JobSupport takes the handler directly through invokeOnCompletionInternal. Any other Job gets
     * it through invokeOnCompletion, with invokeImmediately passed along and futureFallbackBase's
     * invoke(Throwable) wrapped in a FunctionAdapter.
     */
    public static final DisposableHandle invokeOnCompletion(final Job job, final boolean invokeImmediately, final FutureFallbackBase futureFallbackBase) {
        if (job instanceof JobSupport) {
            return ((JobSupport)job).invokeOnCompletionInternal$kotlinx_coroutines_core(futureFallbackBase.getValue(), invokeImmediately, futureFallbackBase);
        }
        return job.invokeOnCompletion(futureFallbackBase.getValue(), invokeImmediately, new FunctionAdapter(1, futureFallbackBase, FutureFallbackBase.class, "invoke", "invoke(Ljava/lang/Throwable;)V", 0));
    }

    public static Bitmap loadBitmap(final int n, final String s) {
        if (s.length() == 0) {
            return null;
        }
        String concat = s;
        if (s.startsWith("/")) {
            final ReadyInfo backendInstance = BackendSetup.getBackendInstance();
            if (backendInstance == null) {
                return null;
            }
            concat = backendInstance.base.concat(s);
        }
        Bitmap decodeSampledBitmap = null;
        try {
            final Uri parse = Uri.parse(concat);
            decodeSampledBitmap = decodeSampledBitmap(fetchBytes(parse), n);
        }
        catch (Throwable t) {
            // a failed download or decode yields no bitmap
            decodeSampledBitmap = null;
        }
        return decodeSampledBitmap;
    }

    /**
     * The request code n keeps PendingIntents apart; reusing a code replaces the route extra, as
     * the intent is FLAG_UPDATE_CURRENT. FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on
     * top get the route instead of a new instance.
     */
    public static PendingIntent createRoutePendingIntent(final Context context, final String s, final int n) {
        return PendingIntent.getActivity(context, n, new Intent(context, MainActivity.class).setAction("app.solmeren.ROUTE").putExtra("route", s).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Bit 2 of n decides the daemon flag: n = 0 starts a daemon thread, n = 2 a non-daemon one;
     * other bits are ignored.
     */
    public static void startNamedThread(final String s, final Function0 function0, int n) {
        if ((n & 0x2) != 0x0) {
            n = 0;
        }
        else {
            n = 1;
        }
        final FunctionThread thread = new FunctionThread(function0);
        if (n != 0) {
            thread.setDaemon(true);
        }
        thread.setName(s);
        thread.start();
    }

    /**
     * Tolerates a collection whose size changes while it is iterated. The array starts at size(),
     * grows when more elements arrive, and is trimmed if fewer do. An empty collection, or an
     * iterator that yields nothing, gives the shared EMPTY_ARRAY.
     */
    public static final Object[] toObjectArray(final Collection<?> collection) {
        final int size = collection.size();
        final Object[] empty_ARRAY = EMPTY_ARRAY;
        Object[] copy = empty_ARRAY;
        if (size != 0) {
            final Iterator<?> iterator = collection.iterator();
            copy = empty_ARRAY;
            if (iterator.hasNext()) {
                Object[] result = new Object[size];
                int n = 0;
                while (true) {
                    result[n++] = iterator.next();
                    if (n >= result.length) {
                        if (!iterator.hasNext()) {
                            return result;
                        }
                        // Growth is about 1.5x: 4 filled slots become (4*3+1)>>>1 = 6. If that
                        // does not exceed n, the length is capped at 2147483645, and
                        // OutOfMemoryError is thrown once n has reached that cap.
                        int n2 = n * 3 + 1 >>> 1;
                        if (n2 <= n) {
                            if (n >= 2147483645) {
                                throw new OutOfMemoryError();
                            }
                            n2 = 2147483645;
                        }
                        final Object[] result2 = new Object[n2];
                        System.arraycopy(result, 0, result2, 0, n);
                        result = result2;
                    }
                    else {
                        if (iterator.hasNext()) {
                            continue;
                        }
                        copy = Arrays.copyOf(result, n);
                        break;
                    }
                }
            }
        }
        return copy;
    }

    /**
     * Follows the Collection.toArray(T[]) contract: elements go into copy when they fit, otherwise
     * into a new array of copy's component type. When copy has spare room, the slot after the last
     * element is nulled. An empty collection returns copy with copy[0] nulled if it has any slots.
     */
    public static final Object[] toTypedArray(final Collection<?> collection, final Object[] copy) {
        final int size = collection.size();
        int i = 0;
        if (size == 0) {
            Object[] array2 = copy;
            if (copy.length > 0) {
                copy[0] = null;
                array2 = copy;
            }
            return array2;
        }
        final Iterator<?> iterator = collection.iterator();
        if (!iterator.hasNext()) {
            Object[] array3;
            if ((array3 = copy).length > 0) {
                copy[0] = null;
                array3 = copy;
            }
            return array3;
        }
        Object[] copy2;
        if (size <= copy.length) {
            copy2 = copy;
        }
        else {
            final Object instance = Array.newInstance(copy.getClass().getComponentType(), size);
            copy2 = (Object[])instance;
        }
        while (true) {
            copy2[i++] = iterator.next();
            if (i >= copy2.length) {
                if (!iterator.hasNext()) {
                    return copy2;
                }
                int length = i * 3 + 1 >>> 1;
                if (length <= i) {
                    if (i >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                    length = 2147483645;
                }
                copy2 = Arrays.copyOf(copy2, length);
            }
            else {
                if (iterator.hasNext()) {
                    continue;
                }
                // The caller's array is returned as is with a null after the data, while a grown
                // array is trimmed to the i elements read.
                if (copy2 == copy) {
                    copy[i] = null;
                    return copy;
                }
                return Arrays.copyOf(copy2, i);
            }
        }
    }

    /**
     * Passes n2 - 1 as the end, so n2 = 5 gives an end of 4. An n2 of Integer.MIN_VALUE returns
     * IntRange.EMPTY because n2 - 1 would wrap to Integer.MAX_VALUE.
     */
    public static IntRange createDescendingRange(final int n, final int n2) {
        if (n2 <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(n, n2 - 1);
    }
}
