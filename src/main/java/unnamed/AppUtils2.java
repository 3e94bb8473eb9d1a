/*
 * Static helpers for coroutine jobs, resource closing, range clamping, copying collections into
 * arrays, and image work. Images flow from loadBitmap through fetchBytes into decodeSampledBitmap,
 * and a path starting with "/" is resolved against the backend from BackendSetup. fetchBytes
 * attaches that backend's key only to URLs under its base. shareImage writes a base64 image into
 * the cache folder "shared" and offers it to a share chooser through a FileProvider URI. It uses
 * the current activity from WebViewManager.
 *
 * Further helpers report the microphone permission state and
 * answer a pending permission callback, binary-search sorted primitive arrays, pick the cookie
 * store, delete recursively, read an already done Future, reach the application singleton, and
 * wrap values, exceptions and lists. runCoroutine runs a suspendable block directly on the calling
 * thread and completes its scope with the outcome. The instance methods read and replace fields of
 * a TaskHolder or TailNode; the compare-and-set and clearing ones hold the holder's monitor across
 * the check and the write.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.core.content.FileProvider;
import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import app.solmeren.MainActivity;
import app.solmeren.SolmerenApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import kotlin.ExceptionsKt;
import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;

import org.chromium.support_lib_boundary.ProfileBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;

abstract public class AppUtils2 {
    public static TaskDispatcher callbackHolder;
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final TaskDispatcher EMPTY_CONTEXT = new TaskDispatcher(null, null, null, (byte) 8);
    public static final CacheTag jobKey = new CacheTag((byte) 21);
    public static ValueCallback fileChooserCallback;
    public static boolean lookupDone;
    public static Method cachedMethod;
    public static volatile boolean ready;
    /**
     * A callback waiting for the microphone answer; onMicPermissionResult clears it before
     * invoking it, so each one is answered at most once.
     */
    public static JsResultHandler pendingPermissionCallback;
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final Marker NULL_SENTINEL = new Marker("NULL", (byte) 1);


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
     * Clamps value into [min, max]: clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0.
     * If min > max, it throws IllegalArgumentException instead of picking a bound.
     */
    public static int clampInt(final int value, final int min, final int max) {
        if (min <= max) {
            return (value < min) ? min : ((value > max) ? max : value);
        }
        final StringBuilder sb = new StringBuilder("Cannot coerce value to an empty range: maximum ");
        sb.append(max);
        sb.append(" is less than minimum ");
        sb.append(min);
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
     * AppUtils2.runCoroutine, with the block.
     */
    public static final Object runScoped(final Function2 beginCoroutine, final Continuation subscriber) {
        final OwnedSubscriber ownedSubscriber = new OwnedSubscriber(Objects.requireNonNull(subscriber.getContext()), subscriber);
        return AppUtils2.runCoroutine(ownedSubscriber, ownedSubscriber, beginCoroutine);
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

    public static Bitmap loadBitmap(final int size, final String path) {
        if (path.length() == 0) {
            return null;
        }
        String concat = path;
        if (path.startsWith("/")) {
            final ReadyInfo backendInstance = BackendSetup.getBackendInstance();
            if (backendInstance == null) {
                return null;
            }
            concat = backendInstance.base.concat(path);
        }
        Bitmap decodeSampledBitmap = null;
        try {
            final Uri parse = Uri.parse(concat);
            decodeSampledBitmap = decodeSampledBitmap(fetchBytes(parse), size);
        }
        catch (Throwable t) {
            // a failed download or decode yields no bitmap
            decodeSampledBitmap = null;
        }
        return decodeSampledBitmap;
    }

    /**
     * The requestCode keeps PendingIntents apart; reusing a code replaces the route extra, as
     * the intent is FLAG_UPDATE_CURRENT. FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on
     * top get the route instead of a new instance.
     */
    public static PendingIntent createRoutePendingIntent(final Context context, final String route, final int requestCode) {
        return PendingIntent.getActivity(context, requestCode, new Intent(context, MainActivity.class).setAction("app.solmeren.ROUTE").putExtra("route", route).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Bit 2 of n decides the daemon flag: n = 0 starts a daemon thread, n = 2 a non-daemon one;
     * other bits are ignored.
     */
    public static void startNamedThread(final String name, final Function0 function0, int n) {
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
        thread.setName(name);
        thread.start();
    }

    /**
     * Tolerates a collection whose size changes while it is iterated. The array starts at size(),
     * grows when more elements arrive, and is trimmed if fewer do. An empty collection, or an
     * iterator that yields nothing, gives the shared EMPTY_ARRAY.
     */
    public static final Object[] toObjectArray(final Collection<?> collection) {
        final int size = collection.size();
        final Object[] empty = EMPTY_ARRAY;
        Object[] copy = empty;
        if (size != 0) {
            final Iterator<?> iterator = collection.iterator();
            copy = empty;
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
                        final Object[] grown = new Object[n2];
                        System.arraycopy(result, 0, grown, 0, n);
                        result = grown;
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
        Object[] target;
        if (size <= copy.length) {
            target = copy;
        }
        else {
            final Object instance = Array.newInstance(copy.getClass().getComponentType(), size);
            target = (Object[])instance;
        }
        while (true) {
            target[i++] = iterator.next();
            if (i >= target.length) {
                if (!iterator.hasNext()) {
                    return target;
                }
                int length = i * 3 + 1 >>> 1;
                if (length <= i) {
                    if (i >= 2147483645) {
                        throw new OutOfMemoryError();
                    }
                    length = 2147483645;
                }
                target = Arrays.copyOf(target, length);
            }
            else {
                if (iterator.hasNext()) {
                    continue;
                }
                // The caller's array is returned as is with a null after the data, while a grown
                // array is trimmed to the i elements read.
                if (target == copy) {
                    copy[i] = null;
                    return copy;
                }
                return Arrays.copyOf(target, i);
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

    public static void onMicPermissionResult(boolean granted) {
        // asked is recorded before the callback check, so later state queries can tell a refused
        // prompt from one never shown.
        AppUtils2.getApp().getSharedPreferences("solmeren-mic", Context.MODE_PRIVATE).edit().putBoolean("asked", true).apply();
        JsResultHandler pending = pendingPermissionCallback;
        if (pending == null) {
            return;
        }
        pendingPermissionCallback = null;
        // A refusal is reported as the current state, such as denied or blocked, rather than as a
        // fixed word.
        pending.invoke(granted ? "granted" : AppUtils2.getMicPermissionState());
    }

    /**
     * Searches the first size entries, which must be sorted ascending; a miss returns -(insertion
     * point + 1). E.g. [1, 3, 5] for 4: mid 1 holds 3 so low becomes 2, mid 2 holds 5 so high
     * becomes 1, giving -3.
     */
    public static final int binarySearchInts(int[] array, int size, int value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift keeps the midpoint correct even when low + high overflows int.
            int mid = (low + high) >>> 1;

            if (array[mid] < value) {
                low = mid + 1;
            } else if (array[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }

        }
        return -(low + 1);
    }

    public static final int binarySearchLongs(long[] array, int size, long value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (array[mid] < value) {
                low = mid + 1;
            } else if (array[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return -(low + 1);
    }

    // the cookies of the separate sign-in profile where the WebView supports profiles
    public static CookieManager getCookieManager() {
        if (WebViewFeature.isFeatureSupported("MULTI_PROFILE")) {
            // getOrCreateProfile makes the google-sign-in profile on first use; support is
            // rechecked before each profile call, and a WebView lacking it makes the method throw.
            ProfileStoreBoundaryInterface profileStore = WebViewGlueCommunicator.getFactory().getProfileStore();
            ApiFeature.NoFramework multiProfile = WebViewFeatureInternal.MULTI_PROFILE;
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
            ProfileBoundaryInterface profile =
                    (ProfileBoundaryInterface) AppUtils2.newProxy(
                            ProfileBoundaryInterface.class, profileStore.getOrCreateProfile("google-sign-in"));
            profile.getName();
            if (!multiProfile.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }

            return profile.getCookieManager();
        }
        return CookieManager.getInstance();
    }

    public static boolean deleteRecursively(File root) {
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            if (children == null) {
                return false;
            }
            boolean deleted = true;
            for (File child : children) {
                // The recursive call comes first so one failed child does not short-circuit
                // deletion of its siblings; the result stays false once any child fails.
                deleted = deleteRecursively(child) && deleted;
            }
            return deleted && root.delete();
        }
        return root.delete();
    }

    /**
     * Meant only for futures already done, so get does not block; an interrupt during get is
     * retried, and the thread's interrupt flag is restored on both the value and the error path.
     */
    public static Object getDoneUninterruptibly(Future future) throws ExecutionException {
        if (future.isDone()) {
            boolean interrupted = false;
            while (true) {
                Object value;
                try {
                    value = future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                    continue;
                } catch (Throwable e) {
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    throw e;
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return value;
            }
        }
        // A future not yet done fails checkState with IllegalStateException.
        com.google.common.base.Preconditions.checkState(false, "Future was expected to be done: %s", future);
        return null;
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static final String hexIdentity(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    public static SolmerenApp getApp() {
        SolmerenApp app = SolmerenApp.instance;
        if (app == null) {
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }

        return app;
    }

    public static SettableFuture wrapException(RuntimeException e) {
        SettableFuture future = SettableFuture.create();
        future.setException(e);
        return future;
    }

    public static ListenableFuture wrapValue(Object value) {
        if (value == null) {
            // Every null value shares the single NULL_VALUE instance.
            return Futures.immediateFuture(null);
        }
        return Futures.immediateFuture(value);
    }

    public static List singletonList(Object e) {
        return Collections.singletonList(e);
    }

    /**
     * Runs block on the calling thread with channel and scope, then completes scope with its
     * outcome. It returns COROUTINE_SUSPENDED when the block suspends or the scope still waits for
     * children, throws the exception of a failed completion, and otherwise returns the final
     * value.
     */
    public static final Object runCoroutine(OwnedSubscriber scope, OwnedSubscriber channel, Function2 block) {
        Marker waitingChildren = BundleFactory.UNDECIDED;
        Object output;
        try {
            if (false) {
                throw (CoroutineDispatchException) null;
            }
            TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2);
            output = block.invoke(channel, scope);
        } catch (CoroutineDispatchException w) {
            Throwable cause = w.cause;
            CompletedExceptionally failure = new CompletedExceptionally(cause, false);
            // complete the scope with the dispatch failure, then rethrow its cause
            while (true) {
                Object state = scope.tryMakeCompleting(scope.getState(), failure);
                // Only COMPLETING_RETRY repeats the attempt; whether or not afterCompletion ran,
                // the cause is thrown.
                if (state != BundleFactory.COMPLETING_ALREADY && state != waitingChildren) {
                    if (state == BundleFactory.COMPLETING_RETRY) {
                        continue;
                    }
                    scope.afterCompletion(state);
                }
                throw sneakyThrow(cause);
            }
        } catch (Throwable e) {
            // Any other failure becomes an exceptional outcome that completeWith records like a
            // normal result.
            output = new CompletedExceptionally(e, false);
        }

        Object result = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        if (output != result) {
            Object previous = scope.completeWith(output);
            if (previous != waitingChildren) {
                scope.onAttached();
                if (previous instanceof CompletedExceptionally) {
                    throw sneakyThrow(((CompletedExceptionally) previous).cause);
                }

                // A ValueHolder state is unwrapped to its value; other states are returned as they
                // are.
                ValueHolder holder = previous instanceof ValueHolder ? (ValueHolder) previous : null;
                if (holder != null) {
                    result = holder.value;
                } else {
                    result = previous;
                }
            }
        }

        return result;
    }

    /**
     * Returns none without a microphone and granted when RECORD_AUDIO is granted. Otherwise it
     * returns ask, unless the user was asked before and an activity is showing: then denied when a
     * rationale should be shown, blocked when not.
     */
    public static String getMicPermissionState() {
        if (!AppUtils2.getApp().getPackageManager().hasSystemFeature("android.hardware.microphone")) {
            return "none";
        } else {
            String permission = "android.permission.RECORD_AUDIO";
            if (AppUtils2.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return "granted";
            } else {
                boolean asked = AppUtils2.getApp().getSharedPreferences("solmeren-mic", Context.MODE_PRIVATE).getBoolean("asked", false);
                Activity current = WebViewManager.getCurrentActivity();
                // Without a current activity the rationale is unknown, which yields ask even after
                // an earlier prompt.
                Boolean rationale = current != null ? current.shouldShowRequestPermissionRationale(permission) : null;
                return asked && rationale != null ? (rationale.booleanValue() ? "denied" : "blocked") : "ask";
            }
        }
    }

    /**
     * Rethrows the stored exception unchecked; any other value passes through.
     */
    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static final String toStringOf(Continuation continuation) {
        if (continuation instanceof DispatchedContinuation) {
            return ((DispatchedContinuation) continuation).toString();
        }
        Object result;
        try {
            // If the continuation's own toString throws, its class name is used in front of the
            // same hex identity instead.
            result = continuation + "@" + AppUtils2.hexIdentity(continuation);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }

        if (result instanceof Result.Failure) {
            result = continuation.getClass().getName() + '@' + AppUtils2.hexIdentity(continuation);
        }

        return (String) result;
    }

    // compare-and-set helpers guarded by the holder's monitor
    public boolean casHead(TaskHolder node, HeadNode oldHead, HeadNode newHead) {
        // Fields are compared by identity and replaced only when they still hold the expected
        // value, checked and written under the holder's lock.
        synchronized (node) {
            if (node.head != oldHead) {
                return false;
            }
            node.head = newHead;
        }
        return true;
    }

    public boolean casValue(TaskHolder node, Object oldNext, Object newNext) {
        synchronized (node) {
            if (node.first != oldNext) {
                return false;
            }
            node.first = newNext;
        }
        return true;
    }

    public boolean casTail(TaskHolder node, TailNode oldTail, TailNode newTail) {
        synchronized (node) {
            if (node.tail != oldTail) return false;
            node.tail = newTail;
        }
        return true;
    }

    public HeadNode getAndClearHead(TaskHolder node) {
        synchronized (node) {
            HeadNode res = node.head;
            // An already EMPTY head is returned without a write; otherwise the old head is handed
            // over and EMPTY is left behind.
            if (res == HeadNode.EMPTY) return res;
            node.head = HeadNode.EMPTY;
            return res;
        }
    }

    public TailNode getAndClearTail(TaskHolder node) {
        synchronized (node) {
            TailNode res = node.tail;
            if (res == TailNode.EMPTY) return res;
            node.tail = TailNode.EMPTY;
            return res;
        }
    }

    public void setNext(TailNode node, TailNode value) {
        node.next = value;
    }

    public void setThread(TailNode node, Thread value) {
        node.thread = value;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
