/*
 * Static helpers for the app: building a launcher shortcut, converting Reply lists to and from
 * JSON text, reading and writing whole files, walking and extending a lock-free linked list of
 * segments, small collection and map utilities, trace checks, and picking a dark accent colour
 * from a bitmap. writeFileText hands its encoding to writeChunked, readFileText and writeFileText
 * close their stream through AppUtils2.closeWithFailure when the body throws, and pairsToMap sizes
 * its map with hashMapCapacity. The only mutable shared state is the pair of reflection caches
 * that isTracingEnabled fills on its first call below API 29.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;
import androidx.core.os.TraceCompat;

import app.solmeren.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sun.misc.Unsafe;

public abstract class AppUtils {
    /**
     * Value of the hidden Trace.TRACE_TAG_APP constant, read by reflection on the first
     * isTracingEnabled call below API 29 and passed to isTagEnabled afterwards.
     */
    public static long traceTagApp;
    /**
     * Cached Trace.isTagEnabled(long) method; isTracingEnabled assigns it after traceTagApp, so a
     * non-null method means the tag has already been read.
     */
    public static Method isTagEnabledMethod;
    /**
     * Sentinel that findOrCreateSegment finds in a segment's next slot once the list is closed,
     * and then returns to its caller in place of a segment.
     */
    public static final Marker CLOSED = new Marker("CLOSED", (byte) 1);
    public static final Marker NO_OWNER = new Marker("NO_OWNER", (byte) 1);
    public static final CacheTag emptyTagForCache = new CacheTag((byte) 22);

    /**
     * Fills the factory with the id, the two labels read from string resources, the icon resource
     * and one Intent for MainActivity with action "app.solmeren.ROUTE" and a "route" extra.
     * Validation runs only after every field is set, so a resource that resolves to an empty
     * string is still caught by the label check.
     */
    public static ShortcutFactory buildShortcut(MainActivity activity, String id, int shortLabelRes, int longLabelRes, int iconRes, String route) {
        ShortcutFactory shortcutFactory = new ShortcutFactory();
        shortcutFactory.activity = activity;
        shortcutFactory.id = id;
        shortcutFactory.shortLabel = activity.getString(shortLabelRes);
        shortcutFactory.longLabel = activity.getString(longLabelRes);
        shortcutFactory.icon = IconCompat.createWithResource(activity.getResources(), activity.getPackageName(), iconRes);
        shortcutFactory.intents = new Intent[]{new Intent(activity, MainActivity.class).setAction("app.solmeren.ROUTE").putExtra("route", route)};
        if (TextUtils.isEmpty(shortcutFactory.shortLabel)) {
            AppUtils2.throwIllegalArgument("Shortcut must have a non-empty label");
            return null;
        }
        Intent[] intents = shortcutFactory.intents;
        if (intents == null || intents.length == 0) {
            AppUtils2.throwIllegalArgument("Shortcut must have an intent");
            return null;
        } else {
            return shortcutFactory;
        }
    }

    /**
     * Keeps the collection's iteration order and sizes the list up front; a mapper result that is
     * not a Bundle fails with ClassCastException at the cast.
     */
    public static ArrayList mapToBundles(Collection collection, Function bundleMapper) {
        ArrayList arrayList = new ArrayList<>(collection.size());
        for (Object item : collection) {
            arrayList.add((Bundle) bundleMapper.apply(item));
        }
        return arrayList;
    }

    /**
     * Throws JSONException only when the text itself is not a JSON array. Entries that are not
     * objects, or whose "id" or "text" is missing or empty (optString yields ""), are dropped
     * silently. Missing "re" and "room" become "", and a missing "at" becomes 0 through optLong.
     */
    public static ArrayList<Reply> parseItems(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        IntRange intRange = RangesKt.until(0, array.length());
        ArrayList arrayList = new ArrayList();
        Iterator iterator = intRange.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            Reply reply = null;
            JSONObject optJSONObject = array.optJSONObject(((IntProgressionIterator) iterator).nextInt());
            if (optJSONObject != null) {
                String id = optJSONObject.optString("id");
                String text = optJSONObject.optString("text");
                if (!id.isEmpty() && !text.isEmpty()) {
                    reply = new Reply(id, text, Objects.requireNonNull(optJSONObject.optString("re")), Objects.requireNonNull(optJSONObject.optString("room")), optJSONObject.optLong("at"));
                }
            }
            if (reply != null) {
                arrayList.add(reply);
            }
        }
        return arrayList;
    }

    /**
     * Maps a primitive class to its wrapper and returns any other class unchanged, for example
     * int.class gives Integer.class and String.class gives String.class. The switch compares name
     * hash codes first and equals then confirms the match.
     */
    public static final Class<?> boxedType(ClassReference classReference) {
        Class<?> cls = classReference.jClass;
        if (cls.isPrimitive()) {
            String name = cls.getName();
            switch (name.hashCode()) {
                case -1325958191:
                    if (name.equals("double")) {
                        return Double.class;
                    }
                    break;
                case 104431:
                    if (name.equals("int")) {
                        return Integer.class;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        return Byte.class;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        return Character.class;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        return Long.class;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        return Void.class;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        return Boolean.class;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        return Float.class;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        return Short.class;
                    }
                    break;
            }
        }
        return cls;
    }

    /**
     * Strings under 16384 chars are encoded in one getBytes call. Longer ones go through a
     * reusable 8192-char buffer and a byte buffer big enough for the worst case, e.g. 8192 * 3 =
     * 24576 bytes when maxBytesPerChar is 3. Malformed or unmappable input is replaced rather than
     * thrown.
     */
    public static final void writeChunked(FileOutputStream fileOutputStream, String text, Charset charset) throws IOException {
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            bytes.getClass();
            fileOutputStream.write(bytes);
            return;
        }
        CharsetEncoder encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        CharBuffer chars = CharBuffer.allocate(8192);
        encoder.getClass();
        ByteBuffer byteBuffer = ByteBuffer.allocate(8192 * (int) (float) Math.ceil(encoder.maxBytesPerChar()));
        // Number of chars carried over in the buffer from the previous chunk (0 or 1)
        int i = 0;
        int end;
        // Each pass copies up to 8192 - i chars after any carried char. For 20000 chars with no
        // carry, the passes take 8192, 8192 and 3616 chars.
        for (int offset = 0; offset < text.length(); offset = end) {
            int min = Math.min(8192 - i, text.length() - offset);
            end = offset + min;
            char[] chunk = chars.array();
            text.getChars(offset, end, chunk, i);
            ((Buffer) chars).limit(min + i);
            int length = text.length();
            i = 1;
            // endOfInput is true only on the pass that reaches the end of the string, so a
            // surrogate split across chunks is held back rather than replaced. An underflow result
            // means the encoder consumed what it could and its output fitted in the byte buffer.
            if (!encoder.encode(chars, byteBuffer, end == length).isUnderflow()) {
                throw new IllegalStateException("Check failed.");
            }
            fileOutputStream.write(byteBuffer.array(), 0, byteBuffer.position());
            // A char the encoder left unconsumed, such as a high surrogate ending the chunk, is
            // moved to slot 0. i stays 1 so the next getChars lands after it and the pair is
            // encoded together.
            if (chars.position() != chars.limit()) {
                chars.put(0, chars.get());
            } else {
                i = 0;
            }
            ((Buffer) chars).clear();
            ((Buffer) byteBuffer).clear();
        }
    }

    /**
     * Walks the next links from channelSegment with volatile reads and returns the first segment
     * that is not removed and whose id is at least minId. It returns CLOSED as soon as a
     * next slot holds that marker, so callers must test the result before casting it.
     */
    public static final Object findOrCreateSegment(RefCountedNode channelSegment, long minId, Function2 createSegment) {
        RefCountedNode segment = channelSegment;
        while (true) {
            RefCountedNode current = segment;
            while (true) {
                if (current.id >= minId && !current.isRemoved()) {
                    return current;
                }
                Object next = UnsafeAccess.unsafe.getObjectVolatile(current, LockFreeNode.nextOffset);
                Marker marker = CLOSED;
                if (next == marker) {
                    return marker;
                }
                // A non-null next means another segment already exists, so the walk restarts from
                // it in the outer loop.
                segment = (RefCountedNode) next;
                if (segment != null) {
                    break;
                }
                // Reaching here means the current tail's next is null, so a successor with id
                // + 1 is created. createSegment gets the new id and the predecessor.
                RefCountedNode created = (RefCountedNode) createSegment.invoke(current.id + 1L, current);
                Unsafe unsafe;
                long offset;
                // Try to link the new segment; retry only while the next slot is still empty
                do {
                    unsafe = UnsafeAccess.unsafe;
                    offset = LockFreeNode.nextOffset;
                    // The CAS succeeds only while next is still null. If another thread links
                    // first, the loop condition fails, the created segment is discarded, and the
                    // inner loop rereads next and follows the winner's segment.
                    if (unsafe.compareAndSwapObject(current, offset, null, created)) {
                        // A tail that was marked removed while it had no successor is removed
                        // again now that it has one. The walk then continues from the segment just
                        // linked.
                        if (current.isRemoved()) {
                            current.remove();
                        }
                        current = created;
                        break;
                    }
                } while (unsafe.getObjectVolatile(current, offset) == null);
            }
        }
    }

    /**
     * Zero passes; only values below zero throw, with the given name in the message.
     */
    public static void requireNonNegative(int i, String name) {
        if (i < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + i);
        }
    }

    /**
     * '[' is the char after 'Z', so the test matches only ASCII A–Z, and XOR with 0x20 clears the
     * case bit ('A' 0x41 becomes 'a' 0x61). The char array is copied only from the first uppercase
     * letter on, and a string with none is returned as the same instance.
     */
    public static String toLowerAscii(String text) {
        int length = text.length();
        int index = 0;
        while (true) {
            if (index >= length) {
                break;
            }
            char charAt = text.charAt(index);
            if ('A' <= charAt && charAt < '[') {
                char[] charArray = text.toCharArray();
                while (index < length) {
                    char c = charArray[index];
                    if ('A' <= c && c < '[') {
                        charArray[index] = (char) (c ^ ' ');
                    }
                    index++;
                }
                return String.valueOf(charArray);
            }
            index++;
        }
        return text;
    }

    /**
     * containsKey is consulted only when get returns null, so a key mapped to null returns null
     * while an absent key throws.
     */
    public static <T> T getOrThrow(Map<?, ? extends T> map, Integer key) {
        T value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    /**
     * An empty map gives the shared empty map and one entry gives a singletonMap. A larger map is
     * copied into a new LinkedHashMap that keeps insertion order.
     */
    public static Map toUnmodifiableMap(LinkedHashMap linkedHashMap) {
        int size = linkedHashMap.size();
        if (size != 0) {
            if (size != 1) {
                return new LinkedHashMap<>(linkedHashMap);
            }
            Map.Entry entry = (Map.Entry) linkedHashMap.entrySet().iterator().next();
            Map singleton = Collections.singletonMap(entry.getKey(), entry.getValue());
            singleton.getClass();
            return singleton;
        }
        return MapsKt.emptyMap();
    }

    /**
     * Starts from a 4-slot array and copies it to a bigger one, about 1.5x, whenever i + 1 is
     * a size above the current length. A null bundle or a null mapper result throws
     * NullPointerException at getClass. Only the first i slots are handed to
     * ImmutableList.copyOf.
     */
    public static ImmutableList mapBundlesToArray(Function bundleMapper, List list) {
        requireNonNegative(4, "initialCapacity");
        Object[] array = new Object[4];
        int i = 0;
        for (int index = 0; index < list.size(); index++) {
            Bundle bundle = (Bundle) list.get(index);
            bundle.getClass();
            Object apply = bundleMapper.apply(bundle);
            apply.getClass();
            int capacity = ArrayCapacity.grownCapacity(array.length, i + 1);
            if (capacity > array.length) {
                array = Arrays.copyOf(array, capacity);
            }
            array[i] = apply;
            i++;
        }
        return ImmutableList.copyOf(Arrays.copyOf(array, i));
    }

    /**
     * From API 29 TraceCompat answers directly. Older versions reflect on the hidden Trace members
     * once and cache them in the static fields.
     */
    public static boolean isTracingEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return TraceCompat.isEnabled();
        }
        try {
            Method method = isTagEnabledMethod;
            if (method == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                method = Trace.class.getMethod("isTagEnabled", Long.TYPE);
                isTagEnabledMethod = method;
            }
            return ((Boolean) method.invoke(null, Long.valueOf(traceTagApp))).booleanValue();
        } catch (Exception e) {
            // A failure inside isTagEnabled itself is unwrapped: runtime causes are rethrown as
            // they are and anything else is wrapped. A failure to find the field or method only
            // logs and reports false.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return false;
        }
    }

    /**
     * Gives a HashMap capacity large enough that i entries stay under the default 0.75 load
     * factor, e.g. 12 gives 12 / 0.75 + 1 = 17. Sizes below 3 just add one, negatives pass through
     * unchanged, and 2^30 or more gives Integer.MAX_VALUE.
     */
    public static int hashMapCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        return i < 1073741824 ? (int) (i / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }

    public static void beginTraceSection(String name) {
        // Trace section names are limited to 127 characters
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    /**
     * Pairs are inserted in order, so a repeated key keeps the later value but the position of its
     * first insertion.
     */
    public static Map pairsToMap(Pair... keyValueArr) {
        if (keyValueArr.length <= 0) {
            return MapsKt.emptyMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(hashMapCapacity(keyValueArr.length));
        for (Pair keyValue : keyValueArr) {
            linkedHashMap.put(keyValue.getFirst(), keyValue.getSecond());
        }
        return linkedHashMap;
    }

    /**
     * Scales to 24x24 (576 pixels) and counts pixels of alpha 200 or more as opaque. Of those, it
     * skips greys (saturation below 0.28) and near-black or near-white (lightness below 0.12 or
     * above 0.9). Each remaining pixel adds weight (1 - |L - 0.5| * 1.4) * S to its hue bucket;
     * for L 0.2 and S 0.5 that is (1 - 0.42) * 0.5 = 0.29.
     */
    public static Integer dominantColor(Bitmap bitmap) {
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, 24, 24, true);
        createScaledBitmap.getClass();
        // Per 30-degree hue bucket: total weight and weighted RGB sums
        double[] bucketWeights = new double[12];
        double[][] bucketSums = new double[12][];
        for (int i = 0; i < 12; i++) {
            bucketSums[i] = new double[3];
        }
        float[] hsl = new float[3];
        int height = createScaledBitmap.getHeight();
        int opaque = 0;
        for (int y = 0; y < height; y++) {
            int width = createScaledBitmap.getWidth();
            for (int x = 0; x < width; x++) {
                int pixel = createScaledBitmap.getPixel(x, y);
                if (Color.alpha(pixel) >= 200) {
                    opaque++;
                    ColorUtils.rgbToHsl(pixel, hsl);
                    Number number = hsl[0];
                    Number number2 = hsl[1];
                    Number number3 = hsl[2];
                    float floatValue = number.floatValue();
                    float saturation = number2.floatValue();
                    float lightness = number3.floatValue();
                    if (!(saturation < 0.28f) && !(lightness < 0.12f) && !(lightness > 0.9f)) {
                        double d = (1.0d - (Math.abs(lightness - 0.5d) * 1.4d)) * saturation;
                        // Hue 200 gives bucket 6; the clamp keeps a hue of exactly 360 in bucket
                        // 11.
                        int clampInt = AppUtils2.clampInt((int) (floatValue / 30.0f), 0, 11);
                        bucketWeights[clampInt] += d;
                        bucketSums[clampInt][0] = (Color.red(pixel) * d) + bucketSums[clampInt][0];
                        bucketSums[clampInt][1] = (Color.green(pixel) * d) + bucketSums[clampInt][1];
                        bucketSums[clampInt][2] = (Color.blue(pixel) * d) + bucketSums[clampInt][2];
                    }
                }
            }
        }
        // createScaledBitmap can return the input itself when the size already matches, and the
        // caller's bitmap must not be recycled.
        if (createScaledBitmap != bitmap) {
            createScaledBitmap.recycle();
        }
        // Picks the bucket with the largest total weight. Only a strictly larger weight replaces
        // the current best, so ties keep the lower index.
        IntProgressionIterator it = (IntProgressionIterator) new IntRange(0, 11).iterator();
        Object best;
        if (!it.hasNext()) {
            best = null;
        } else {
            best = it.next();
            if (it.hasNext()) {
                double d = bucketWeights[((Number) best).intValue()];
                do {
                    Object candidate = it.next();
                    double d2 = bucketWeights[((Number) candidate).intValue()];
                    if (Double.compare(d, d2) < 0) {
                        best = candidate;
                        d = d2;
                    }
                } while (it.hasNext());
            }
        }
        Integer valueOf = (Integer) best;
        if (valueOf == null) {
            return null;
        }
        int intValue = valueOf.intValue();
        double weight = bucketWeights[intValue];
        // The winning bucket must carry at least 4% of the opaque pixel count, e.g. 23.04 when all
        // 576 pixels are opaque, or no colour is returned; with no opaque pixel there is none.
        if (opaque == 0 || weight < opaque * 0.04d) {
            return null;
        }
        // Weighted average RGB of the winning bucket's pixels.
        int avgRed = AppUtils2.clampInt((int) (bucketSums[intValue][0] / weight), 0, 255);
        int avgGreen = AppUtils2.clampInt((int) (bucketSums[intValue][1] / weight), 0, 255);
        int avgBlue = AppUtils2.clampInt((int) (bucketSums[intValue][2] / weight), 0, 255);
        ColorUtils.rgbToHsl(Color.rgb(avgRed, avgGreen, avgBlue), hsl);
        // Saturation is capped at 0.55 and lightness forced to 0.22, so the result is always a
        // dark, muted shade of the winning hue.
        float mutedSaturation = hsl[1];
        if (mutedSaturation > 0.55f) {
            mutedSaturation = 0.55f;
        }
        hsl[1] = mutedSaturation;
        hsl[2] = 0.22f;
        // Convert back to RGB with the lightness fixed at 0.22
        float hue = hsl[0];
        // HSL to RGB: chroma C = (1 - |2L - 1|) * S, and 2 * 0.22 - 1 = -0.56. m = L - C / 2 and X
        // = C * (1 - |(H / 60 mod 2) - 1|). For S 0.55, C = 0.242 and m = 0.099.
        float chroma = (1.0f - Math.abs(-0.56f)) * mutedSaturation;
        float m = 0.22f - 0.5f * chroma;
        float abs = (1.0f - Math.abs(hue / 60.0f % 2.0f - 1.0f)) * chroma;
        int red;
        int green;
        int blue;
        // The 60-degree sector picks where C and X go. Case 6 covers a hue of exactly 360, and
        // anything else gives black.
        switch ((int) hue / 60) {
            case 0:
                red = Math.round((chroma + m) * 255.0f);
                green = Math.round((abs + m) * 255.0f);
                blue = Math.round(m * 255.0f);
                break;
            case 1:
                red = Math.round((abs + m) * 255.0f);
                green = Math.round((chroma + m) * 255.0f);
                blue = Math.round(m * 255.0f);
                break;
            case 2:
                red = Math.round(m * 255.0f);
                green = Math.round((chroma + m) * 255.0f);
                blue = Math.round((abs + m) * 255.0f);
                break;
            case 3:
                red = Math.round(m * 255.0f);
                green = Math.round((abs + m) * 255.0f);
                blue = Math.round((chroma + m) * 255.0f);
                break;
            case 4:
                red = Math.round((abs + m) * 255.0f);
                green = Math.round(m * 255.0f);
                blue = Math.round((chroma + m) * 255.0f);
                break;
            case 5:
            case 6:
                red = Math.round((chroma + m) * 255.0f);
                green = Math.round(m * 255.0f);
                blue = Math.round((abs + m) * 255.0f);
                break;
            default:
                red = 0;
                green = 0;
                blue = 0;
                break;
        }
        // Rounding can push a channel just outside 0..255, so each one is clamped.
        return Integer.valueOf(Color.rgb(red < 0 ? 0 : Math.min(red, 255), green < 0 ? 0 : Math.min(green, 255),
                blue < 0 ? 0 : Math.min(blue, 255)));
    }

    /**
     * Reads the whole file with the charset from Charsets.UTF_8. If reading throws, the finally
     * block closes the reader through closeWithFailure with that throwable before it propagates;
     * on success the reader is closed normally.
     */
    public static String readFileText(File file) throws IOException {
        Charset charset = Charsets.UTF_8;
        charset.getClass();
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = TextStreamsKt.readText(inputStreamReader);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtils2.closeWithFailure(inputStreamReader, th);
            }
        }
        inputStreamReader.close();
        return text;
    }

    /**
     * Uses the same keys that parseItems reads. A JSONException or any other throwable is rethrown
     * through sneakyThrow without being wrapped.
     */
    public static String toJsonString(List<Reply> list) {
        try {
            JSONArray array = new JSONArray();
            for (Reply reply : list) {
                array.put(new JSONObject().put("id", reply.id).put("text", reply.text).put("re", reply.replyTo).put("room", reply.room).put("at", reply.timestamp));
            }
            String json = array.toString();
            json.getClass();
            return json;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Encoding is delegated to writeChunked. The stream is closed through closeWithFailure if that
     * throws, and closed normally otherwise.
     */
    public static void writeFileText(File file, String text) throws IOException {
        Charset charset = Charsets.UTF_8;
        text.getClass();
        charset.getClass();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            writeChunked(fileOutputStream, text, charset);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                AppUtils2.closeWithFailure(fileOutputStream, th);
            }
        }
        fileOutputStream.close();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, propagates
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
