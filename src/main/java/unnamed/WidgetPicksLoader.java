/*
 * Reads widget-picks.json from the app's files directory once and keeps the parsed list in a
 * static field for every later call. Parsing turns each JSON object with a non-empty id and title
 * into a WidgetPick and keeps at most the first eight. makePickKey derives a short hex key from a
 * pick's id and cover.
 */
package unnamed;

import kotlin.Result.Failure;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class WidgetPicksLoader {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static List widgetPicks;

    public static final HashMap picksCache = new HashMap();

    /**
     * The key is the hex form of the String hash of "id|cover". toHexString treats the int as
     * unsigned, so a negative hash gives eight hex digits, not a minus sign. Different pairs can
     * share a key.
     */
    public static String makePickKey(final WidgetPick pick) {
        return Integer.toHexString(
            (pick.id + "|" + pick.cover).hashCode()
        );
    }

    public static List loadWidgetPicks() {
        List cached = widgetPicks;
        // Any read or parse error becomes a Failure, and the empty list is cached in its place. A
        // missing or bad file is therefore not read again until widgetPicks is reset.
        if (cached == null) {
            Object result;
            try {
                final File filesDir = AppUtils2.getApp().getFilesDir();
                final String text = AppUtils.readFileText(new File(filesDir, "widget-picks.json"));
                result = parsePicks(new JSONArray(text));
            } catch (final Throwable e) {
                result = new Failure(e);
            }
            cached = (List) (result instanceof Failure ? CollectionsKt.emptyList() : result);
            WidgetPicksLoader.widgetPicks = cached;
        }
        return cached;
    }

    public static List parsePicks(final JSONArray array) {
        final IntRange range = RangesKt.until(0, array.length());
        final ArrayList list = new ArrayList();
        for (final IntIterator iterator = (IntIterator) range.iterator(); iterator.hasNext(); ) {
            final int index = iterator.nextInt();
            WidgetPick parsed;
            JSONObject object;
            // Array entries that are not JSON objects are skipped.
            if ((object = array.optJSONObject(index)) == null) {
                parsed = null;
            } else {
                final String id = object.optString("id");
                final String title = object.optString("title");
                // optString returns an empty string for a missing key, so a missing id or title
                // drops the entry.
                if (id.length() == 0 || title.length() == 0) {
                    parsed = null;
                } else {
                    // A missing cover also comes back as an empty string, so requireNonNull does
                    // not reject it.
                    final String coverUrl = Objects.requireNonNull(object.optString("cover"));
                    final boolean round = object.optBoolean("round");
                    parsed = new WidgetPick(id, title, coverUrl, round);
                }
            }
            if (parsed != null) {
                list.add(parsed);
            }
        }
        // Keep at most eight picks.
        if (8 >= list.size()) {
            return CollectionsKt.toList(list);
        }
        // Example: with twelve valid entries, items are copied in order until taken reaches 8, so
        // entries 8 through 11 are dropped.
        final ArrayList trimmed = new ArrayList(8);
        final int size = list.size();
        int taken = 0;
        int i = 0;
        while (i < size) {
            final Object item = list.get(i);
            i++;
            trimmed.add(item);
            taken++;
            if (taken == 8) break;
        }
        switch (trimmed.size()) {
            case 0:
                return CollectionsKt.emptyList();
            case 1:
                return CollectionsKt.listOf(trimmed.get(0));
            default:
                return trimmed;
        }
    }
}
