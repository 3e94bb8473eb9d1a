/*
 * Keeps the owner hold (a pause and/or a streaming block) in one shared volatile snapshot. At
 * class load it is read from owner-hold.json in the app's files directory; if reading or parsing
 * throws, an all-off hold is used instead. saveHold parses a new body, drops it if it is
 * unparseable or equal to the current hold, swaps it in, writes it to disk and calls
 * scheduleExpiry. isHeldFor and buildNotice compare the snapshot's end times, in epoch seconds,
 * with the clock. scheduleExpiry pauses playback when a hold newly applies and arms expiryTask for
 * the nearest future end time.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import app.solmeren.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result.Failure;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public abstract class HoldState {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final MainTask expiryTask = new MainTask((byte) 5);
    public static volatile boolean ready = false;
    /** Set once the owner-hold watch thread has been started in this process. */
    public static boolean ownerHoldStarted;
    /** Set once the device watch thread has been started in this process. */
    public static boolean deviceWatchStarted;
    /**
     * Volatile so a hold swapped in by saveHold on another thread is seen; isHeldFor copies it to
     * a local once and reads only that copy.
     */
    public static volatile OwnerHold state;
    public static final Lazy placeholderBitmap = LazyKt.lazy(new ByteFactory((byte) 4));
    public static final Lazy leasePlaceholder = LazyKt.lazy(new ByteFactory((byte) 5));

    static {
        Object r;
        try {
            r = parseHold(AppUtils.readFileText(new File(AppUtils2.getApp().getFilesDir(), "owner-hold.json")));
        } catch (Throwable t) {
            r = new Failure(t);
        }
        // Not paused, empty id, no text, no streaming block; the zero end times mean "no end".
        OwnerHold fallback = new OwnerHold(false, "", Collections.emptyMap(), 0L, false, Collections.emptyMap(), 0L);
        state = (OwnerHold) (r instanceof Failure ? fallback : r);
    }

    public static void saveHold(String body) {
        Object r;
        try {
            r = parseHold(body);
        } catch (Throwable t) {
            r = new Failure(t);
        }
        // A parse failure becomes null and is ignored without any error.
        final OwnerHold incoming = (OwnerHold) (r instanceof Failure ? null : r);
        if (incoming == null || incoming.equals(state)) {
            return;
        }
        // Taken before the swap, so scheduleExpiry can tell a hold that newly applies from one
        // that already applied.
        boolean wasHeld = isHeldFor(PlaybackBridge.state);
        state = incoming;
        try {
            // A failed write is swallowed; the in-memory hold is already active and will be lost
            // on restart.
            AppUtils.writeFileText(new File(AppUtils2.getApp().getFilesDir(), "owner-hold.json"), body);
        } catch (Throwable ignored) {}
        scheduleExpiry(wasHeld);
    }

    public static boolean isHeldFor(final PlaybackState s) {
        s.getClass();
        OwnerHold o = state;
        long now = System.currentTimeMillis() / 1000;
        o.getClass();
        // A pauseUntil of zero or less means the pause has no end. With pauseUntil 1000, now 999
        // is held and now 1000 is not.
        if (o.paused && (o.pauseUntil <= 0 || now < o.pauseUntil)) {
            return true;
        }
        return isBlocking(o, s, now);
    }

    public static Bitmap getPlaceholderBitmap() {
        return (Bitmap) placeholderBitmap.getValue();
    }

    /**
     * Picks text by language: the "lang" preference before any '-' (so "pt-BR" gives "pt"), else
     * the device language, then "en", then the first value in map order, then "". If until is
     * still ahead, a localized "back at {time}" note is added.
     */
    public static String localizedText(final Map<String, String> map, final long until) {
        String pref = Localizer.prefs().optString("lang");
        String wanted = StringUtils.substringBefore(pref, '-');
        if (wanted.length() == 0) {
            wanted = Locale.getDefault().getLanguage();
        }
        String line = map.get(wanted);
        if (line == null) line = map.get("en");
        if (line == null) {
            Iterable<String> values = map.values();
            String first = null;
            if (values instanceof List) {
                List<String> list = (List<String>) values;
                if (!list.isEmpty()) first = list.get(0);
            } else {
                Iterator<String> it = values.iterator();
                if (it.hasNext()) first = it.next();
            }
            line = first;
            if (line == null) line = "";
        }
        if (until <= 0) return line;
        long now = System.currentTimeMillis() / 1000;
        if (until > 0 && now >= until) return line;
        // "Same day" here means under 24 hours away, not the same calendar day. An end 3 hours
        // ahead shows only the time; one 2 days ahead also shows an abbreviated month and date.
        boolean sameDay = until * 1000 - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS;
        int flags = sameDay ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        String date = Localizer.string(R.string.hold_until, "backAt");
        String time = DateUtils.formatDateTime(AppUtils2.getApp(), until * 1000, flags);
        time.getClass();
        String note = date.replace("{time}", time);
        if (line.length() == 0) return note;
        // Joined with a middle dot, as "line · note"; with no line text, the note alone is
        // returned.
        return line + " \u00B7 " + note;
    }

    /**
     * Checks in this order: a pause with id "lease" (title only), any other active pause, an
     * active streaming block, and otherwise null.
     */
    public static TitleLine buildNotice(final PlaybackState s) {
        s.getClass();
        final OwnerHold o = state;
        final long now = System.currentTimeMillis() / 1000;
        o.getClass();
        if (o.paused && (o.pauseUntil <= 0 || now < o.pauseUntil) && state.pauseId.equals("lease")) {
            return new TitleLine(Localizer.string(R.string.hold_lease_title, "leaseTitle"), "");
        }
        final OwnerHold p = state;
        final long now2 = System.currentTimeMillis() / 1000;
        p.getClass();
        if (p.paused && (p.pauseUntil <= 0 || now2 < p.pauseUntil)) {
            String title = Localizer.string(R.string.hold_title, "paused");
            String line = localizedText(state.pauseText, state.pauseUntil);
            // A pause with no usable text gets the generic paused line.
            if (line.length() == 0) line = Localizer.string(R.string.hold_line, "pausedLine");
            return new TitleLine(title, line);
        }
        if (isBlocking(state, s, System.currentTimeMillis() / 1000)) {
            return new TitleLine(Localizer.string(R.string.hold_off_title, "offTitle"), localizedText(state.offText, state.offUntil));
        }
        return null;
    }

    /**
     * A "pause" object alone sets paused, whatever it contains, and "off.streaming" alone sets the
     * streaming block. Missing "until" values give 0, meaning no end. Fractional seconds are
     * truncated. Malformed JSON throws JSONException.
     */
    public static OwnerHold parseHold(final String body) throws JSONException {
        body.getClass();
        JSONObject o = new JSONObject(body);
        JSONObject pause = o.optJSONObject("pause");
        JSONObject off = o.optJSONObject("off");
        JSONObject streaming = off == null ? null : off.optJSONObject("streaming");
        boolean paused = pause != null;
        String id = pause == null ? null : pause.optString("id");
        if (id == null) id = "";
        Map<String, String> pauseText = parseTextMap(pause == null ? null : pause.optJSONObject("text"));
        long pauseUntil = pause == null ? 0 : (long) pause.optDouble("until", 0);
        boolean streamingOff = streaming != null;
        Map<String, String> offText = parseTextMap(streaming == null ? null : streaming.optJSONObject("text"));
        long offUntil = streaming == null ? 0 : (long) streaming.optDouble("until", 0);
        return new OwnerHold(paused, id, pauseText, pauseUntil, streamingOff, offText, offUntil);
    }

    public static void reportHold() {
        if (BackendSetup.getBackendInstance() == null) return;
        // Only runs when a backend instance exists; the work runs on a separate named thread.
        AppUtils2.startNamedThread("solmeren-owner-hold", new ByteFactory((byte) 6), 23);
    }

    public static void scheduleExpiry(final boolean wasHeld) {
        final PlaybackState s = PlaybackBridge.state;
        // Sends "pause" only if a hold applies now, did not apply before the swap, and playback is
        // running.
        if (isHeldFor(s) && !wasHeld && s.isPlaying()) {
            PlaybackBridge.evaluateScript("pause");
        }
        PlaybackBridge.mainHandler.post(new MainTask((byte) 1));
        WidgetRenderer.scheduleRefresh();
        // Clears any earlier timer so only one expiry callback is ever pending.
        handler.removeCallbacks(expiryTask);
        long now = System.currentTimeMillis() / 1000;
        Long[] arr = {state.pauseUntil, state.offUntil};
        // only end times still ahead of now
        List<Long> upcoming = new ArrayList<>();
        for (Object t : Arrays.asList(arr)) {
            // Example: with now 1000, pauseUntil 1300 and offUntil 0, only 1300 is kept.
            if (((Number) t).longValue() > now) upcoming.add((Long) t);
        }
        Iterator<Long> it = upcoming.iterator();
        Long next;
        if (!it.hasNext()) {
            next = null;
        } else {
            Long min = it.next();
            while (it.hasNext()) {
                Long t = it.next();
                if (min.compareTo(t) > 0) min = t;
            }
            next = min;
        }
        if (next != null) {
            // The extra second makes "now >= until" true when the task runs. In the example the
            // delay is 300 × 1000 + 1000 = 301000 ms.
            handler.postDelayed(expiryTask, (next - now) * 1000 + 1000);
        }
    }

    /**
     * The streaming block applies only while it has not expired and only to playback that is
     * streaming and not offline.
     */
    public static boolean isBlocking(final OwnerHold o, final PlaybackState s, final long now) {
        o.getClass();
        s.getClass();
        if (!o.streamingOff || (o.offUntil > 0 && now >= o.offUntil)) return false;
        return s.streaming && !s.offline;
    }

    /**
     * Copies the JSON keys in iteration order using optString, then drops empty values, so
     * localizedText's fallbacks never choose a blank entry. A null object gives the shared empty
     * map.
     */
    public static Map<String, String> parseTextMap(final JSONObject o) {
        if (o == null) return Collections.emptyMap();
        Iterator<String> it = o.keys();
        it.getClass();
        Sequence ks = SequencesKt.constrainOnce(SequencesKt.asSequence(it));
        Map<String, String> raw = new LinkedHashMap<>();
        for (Iterator keys = ks.iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            raw.put(key, o.optString(key));
        }
        Map<String, String> out = new LinkedHashMap();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            if (e.getValue().length() > 0) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }
}
