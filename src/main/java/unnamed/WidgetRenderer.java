/*
 * Turns the current playback state into RemoteViews for the player and cover home-screen widgets
 * and pushes them through AppWidgetManager. refreshWidgets is the entry point. It picks the live
 * mirrored state or a saved one. When the cover key changes, it reloads the cached cover, its
 * dominant color and a blurred copy. It then builds one view set shared by all player widget ids
 * and one shared by all cover widget ids. buildFullViews fills only the elements
 * layoutVisibleTypes lists for a layout and chooses one of three looks: artwork background,
 * dominant-color tint, or resource colors. Taps become PlaybackService intents while a player is
 * connected, otherwise routes into the app, and while playing refreshWidgets posts playbackTicker
 * once, guarded by tickScheduled.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SizeF;
import android.widget.RemoteViews;

import app.solmeren.CoverWidget;
import app.solmeren.SolmerenApp;
import app.solmeren.MainActivity;
import app.solmeren.PlaybackService;
import app.solmeren.PlayerWidget;
import app.solmeren.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import androidx.media3.session.SessionCommand;

import kotlin.Result;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Builds the RemoteViews of the player and cover widgets and pushes them to every placed
 * instance. Which elements a layout shows is looked up per layout in
 * {@link #layoutVisibleTypes}.
 */
public abstract class WidgetRenderer {

    /**
     * Main-looper handler; the delayed refresh and the playback ticker are posted here, so both
     * run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Posted while playing so progress and time keep ticking. */
    public static final TickTask playbackTicker = new TickTask((byte) 2);

    /** Control view id → the element that has to be shown for that control. */
    public static final Map controlTypes = MapsKt.mapOf(
            new Pair(R.id.prev, WidgetElement.STEPS),
            new Pair(R.id.next, WidgetElement.STEPS),
            new Pair(R.id.like, WidgetElement.LIKE),
            new Pair(R.id.shuffle, WidgetElement.SHUFFLE),
            new Pair(R.id.lyrics, WidgetElement.LYRICS)
    );
    /** The elements each layout has views for. */
    public static final Map layoutVisibleTypes = MapsKt.mapOf(
            new Pair(R.layout.widget_player_small, SetsKt.emptySet()),
            new Pair(R.layout.widget_player_wide, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.COVER, WidgetElement.STEPS, WidgetElement.PROGRESS
            })),
            new Pair(R.layout.widget_player_compact, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.COVER, WidgetElement.STEPS, WidgetElement.LIKE,
                    WidgetElement.SHUFFLE, WidgetElement.LYRICS, WidgetElement.BLOCK
            })),
            new Pair(R.layout.widget_player_medium, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.COVER, WidgetElement.STEPS, WidgetElement.LIKE,
                    WidgetElement.SHUFFLE, WidgetElement.LYRICS,
                    WidgetElement.PROGRESS, WidgetElement.TIME, WidgetElement.BLOCK
            })),
            new Pair(R.layout.widget_player_tall, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.COVER, WidgetElement.STEPS, WidgetElement.LIKE,
                    WidgetElement.SHUFFLE, WidgetElement.LYRICS,
                    WidgetElement.PROGRESS, WidgetElement.TIME, WidgetElement.BLOCK
            })),
            new Pair(R.layout.widget_player_large, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.COVER, WidgetElement.STEPS, WidgetElement.LIKE,
                    WidgetElement.SHUFFLE, WidgetElement.LYRICS,
                    WidgetElement.PROGRESS, WidgetElement.TIME, WidgetElement.BLOCK
            })),
            new Pair(R.layout.widget_cover, SetsKt.setOf(new WidgetElement[]{
                    WidgetElement.WORDS, WidgetElement.STEPS, WidgetElement.LIKE, WidgetElement.SHUFFLE,
                    WidgetElement.LYRICS, WidgetElement.PROGRESS, WidgetElement.TIME, WidgetElement.MARK
            }))
    );
    /**
     * Minimum size ({@code SizeF(width, height)} in dp) → player layout, used to build the
     * size-responsive views on Android 12 and later.
     */
    public static final LinkedHashMap sizeToLayout;

    static {
        // Ordered from smallest to largest; the LinkedHashMap built below keeps this order, and
        // buildViewsForAllSizes passes it on when it builds one view per size.
        Pair[] sizes = new Pair[]{
                new Pair(new SizeF(100.0f, 40.0f), R.layout.widget_player_small),
                new Pair(new SizeF(220.0f, 40.0f), R.layout.widget_player_wide),
                new Pair(new SizeF(220.0f, 110.0f), R.layout.widget_player_compact),
                new Pair(new SizeF(220.0f, 160.0f), R.layout.widget_player_medium),
                new Pair(new SizeF(220.0f, 250.0f), R.layout.widget_player_tall),
                new Pair(new SizeF(220.0f, 330.0f), R.layout.widget_player_large)
        };
        LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(6));
        // The bound 6 is fixed and must match the length of sizes, so adding a size means changing
        // both.
        for (int index = 0; index < 6; index++) {
            Pair size = sizes[index];
            map.put(size.getFirst(), size.getSecond());
        }
        sizeToLayout = map;
    }

    /** Colors used on top of artwork or a tint, independent of the system night mode. */
    public static final int subtitleColor = Color.argb(0xc8, 0xff, 0xff, 0xff);
    /**
     * Alpha 0x82 is 130 of 255, about 51% white (0xc8 above is 200, about 78%); used for shuffle
     * when it is off over art or tint.
     */
    public static final int secondaryTextColor = Color.argb(0x82, 0xff, 0xff, 0xff);
    /**
     * Alpha 0x46 is 70 of 255, about 27% white; passed with white for the progress styling on
     * Android 12+ in the tinted look.
     */
    public static final int tertiaryTextColor = Color.argb(0x46, 0xff, 0xff, 0xff);
    /**
     * Near black, rgb(24, 24, 27); the play button's color filter when applyWidgetTint gets a null
     * dominantColor.
     */
    public static final int fallbackBackground = Color.rgb(0x18, 0x18, 0x1b);

    /** Cover key the cached cover, tint and blur belong to. */
    public static String lastCoverKey;

    /**
     * Cover for lastCoverKey, or null when none could be loaded; refreshWidgets replaces it
     * together with dominantColor and blurredCover whenever the cover key changes.
     */
    public static Bitmap coverBitmap;

    /**
     * Extracted from coverBitmap and null when there is no cover; a non-null value selects the
     * tinted look in buildFullViews even when no background image is used.
     */
    public static Integer dominantColor;

    /** Blurred, small copy of the cover, drawn as the widget background. */
    public static Bitmap blurredCover;

    /**
     * Set when playbackTicker is posted, so refreshWidgets posts it at most once while this stays
     * true; refreshWidgets itself never clears it.
     */
    public static boolean tickScheduled;

    /**
     * Shrinks the cover to 32x32 so the blur stays cheap, blurs it in three iterations, raises
     * saturation by 1.35 and scales the result to 128x128. A RuntimeException anywhere yields
     * null, and buildFullViews then falls back to the tint or the default look.
     */
    public static Bitmap createBlurredBackground(Bitmap cover) {
        try {
            Bitmap small = Bitmap.createScaledBitmap(cover, 32, 32, true);
            int[] pixels = new int[32 * 32];
            small.getPixels(pixels, 0, 32, 0, 0, 32, 32);
            for (int pass = 0; pass < 3; pass++) {
                // One pass per direction, ping-ponging between the two buffers.
                int[] scratch = new int[32 * 32];
                // A fresh scratch buffer each iteration; blurPixelGrid writes all 32x32 cells
                // before the second call reads them, and the result ends up back in pixels.
                blurPixelGrid(new IndexFunction(pixels, (byte) 0), new PixelWriter(scratch, (byte) 0));
                blurPixelGrid(new IndexFunction(scratch, (byte) 1), new PixelWriter(pixels, (byte) 1));
            }
            Bitmap.Config argb8888 = Bitmap.Config.ARGB_8888;
            // The blurred pixels go into a new bitmap because the scaled one may be immutable;
            // setPixels needs a mutable bitmap, which createBitmap with a config returns.
            small = Bitmap.createBitmap(32, 32, argb8888);
            small.setPixels(pixels, 0, 32, 0, 0, 32, 32);
            // The saturation filter only applies while drawing, so the blurred bitmap is drawn
            // through the paint onto a second 32x32 bitmap.
            Bitmap output = Bitmap.createBitmap(32, 32, argb8888);
            Paint paint = new Paint(2);
            ColorMatrix saturation = new ColorMatrix();
            saturation.setSaturation(1.35f);
            paint.setColorFilter(new ColorMatrixColorFilter(saturation));
            new Canvas(output).drawBitmap(small, 0.0f, 0.0f, paint);
            // Filtered upscaling smooths the remaining blocks while the background stays at
            // 128x128.
            return Bitmap.createScaledBitmap(output, 128, 128, true);
        } catch (RuntimeException unused) {
            return null;
        }
    }

    /** 7-tap box blur over a 32x32 grid; the reader and writer decide the axis. */
    public static final void blurPixelGrid(Function2 read, Function3 write) {
        // Visits every (x, y) in 0..31 and sums the seven samples at y-3..y+3. Positions past the
        // edge are clamped to 0 or 31, so at y = 0 the edge pixel counts four times (offsets
        // -3..0) and the next three once each.
        int x = 0;
        while (true) {
            int y = 0;
            while (true) {
                int alpha = 0;
                int red = 0;
                int green = 0;
                int blue = 0;
                int offset = -3;
                while (true) {
                    // read receives x and the clamped y; which buffer and axis that maps to is
                    // left to the reader, so the same loop serves both calls.
                    int pixel = ((Number) read.invoke(x, AppUtils2.clampInt(y + offset, 0, 31))).intValue();
                    // Alpha uses the unsigned shift so an opaque pixel gives 255 rather than a
                    // negative number; the colour channels are masked after a signed shift, which
                    // has the same effect.
                    alpha += pixel >>> 24;
                    red += (pixel >> 16) & 0xff;
                    green += (pixel >> 8) & 0xff;
                    blue += pixel & 0xff;
                    if (offset == 3) {
                        break;
                    }
                    offset++;
                }
                // Each channel sum is at most 7 × 255 = 1785, so dividing by 7 gives back 0..255
                // and the shifts cannot spill into a neighbouring channel. The division truncates,
                // e.g. a sum of 1000 gives 142.
                write.invoke(x, y, ((alpha / 7) << 24) | ((red / 7) << 16) | ((green / 7) << 8) | (blue / 7));
                if (y == 31) {
                    break;
                }
                y++;
            }
            if (x == 31) {
                return;
            }
            x++;
        }
    }

    /** Playback position as m:ss / h:mm:ss. */
    public static String formatDuration(long millis) {
        // Works in whole seconds and drops the remainder: 3 725 999 ms gives 3725 s, which is 1
        // hour, (3725 / 60) % 60 = 2 minutes and 5 seconds, formatted as "1:02:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long secs = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d",
                    Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(secs)}, 3));
        }
        // Under an hour the minutes are not padded: 65 000 ms gives "1:05" and 5 000 ms gives
        // "0:05". Locale.ROOT keeps ASCII digits whatever the device locale.
        return String.format(Locale.ROOT, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(secs)}, 2));
    }

    /** A custom session command sent to the playback service, or the now-playing screen without a session. */
    public static PendingIntent buildCustomActionIntent(Context context, SessionCommand command) {
        // Without a connected player the tap opens the now-playing route instead. Request code 23
        // keeps that PendingIntent apart from the other routes built here (20, 21, 22, 24, 25 and
        // 40 upward).
        if (!isPlayerConnected()) {
            boolean resumed = MainActivity.resumed;
            return AppUtils2.createRoutePendingIntent(context, "/now-playing", 23);
        }
        Preconditions.checkArgument(command.commandCode == 0);
        // A random request code makes each returned PendingIntent distinct, so the like and
        // shuffle buttons do not replace each other's intent although their Intents differ only in
        // extras.
        int nextInt = ThreadLocalRandom.current().nextInt();
        Preconditions.checkArgument(command.commandCode == 0);
        String customAction = command.customAction;
        Intent intent = new Intent("androidx.media3.session.CUSTOM_NOTIFICATION_ACTION");
        intent.setData(MediaButtonIntents.sessionUri());
        // The intent targets PlaybackService explicitly, and the command's name and extras travel
        // in the two custom-action extras.
        intent.setComponent(new ComponentName(context, PlaybackService.class));
        intent.putExtra("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION", customAction);
        intent.putExtra("androidx.media3.session.EXTRAS_KEY_CUSTOM_NOTIFICATION_ACTION_EXTRAS", command.customExtras);
        return PendingIntent.getService(context, nextInt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Layouts missing from layoutVisibleTypes fall back to SetsKt.emptySet(), the same set the small layout
     * maps to.
     */
    public static boolean isElementShown(int i, WidgetElement element) {
        Set visible = (Set) layoutVisibleTypes.get(i);
        if (visible == null) {
            visible = SetsKt.emptySet();
        }
        return visible.contains(element);
    }

    /**
     * Ids of every placed instance of the given provider; refreshWidgets treats two empty arrays
     * as nothing to update and skips all work.
     */
    public static int[] getWidgetIds(SolmerenApp app, Class widget) {
        return AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, widget));
    }

    /** The full view of one layout for the given playback state. */
    public static RemoteViews buildFullViews(Context context, int layout, PlaybackState playback, Bitmap cover) {
        // A non-null title line from HoldState.buildNotice switches to the masked view; otherwise the full
        // playing view is built after this block.
        TitleLine uiState = HoldState.buildNotice(playback);
        if (uiState != null) {
            // Masked state: title line and placeholder cover only, controls hidden.
            String tag = uiState.title;
            String packageName = context.getPackageName();
            RemoteViews views = new RemoteViews(packageName, layout);
            // Same picks count as the full branch: 8 for large, 4 for tall, 0 for every other
            // layout.
            int picks = layout == R.layout.widget_player_large
                    ? 8 : layout == R.layout.widget_player_tall
                    ? 4 : 0;
            // Masked views always take the resource colors, whatever cover or tint is cached.
            applyDefaultStyle(context, views, layout, picks);
            if (isElementShown(layout, WidgetElement.WORDS)) {
                views.setTextViewText(R.id.title, tag);
                views.setTextViewText(R.id.artist, uiState.line);
            }
            if (isElementShown(layout, WidgetElement.COVER)) {
                views.setImageViewBitmap(R.id.cover, HoldState.getPlaceholderBitmap());
                views.setContentDescription(R.id.cover, tag);
            }
            // Play is hidden outright; the other buttons are hidden only on layouts that have
            // them, with controlTypes naming the element each button belongs to.
            views.setViewVisibility(R.id.play, 8);
            for (Number number : (List<Number>) CollectionsKt.<Number>listOf(new Integer[]{
                    R.id.prev,
                    R.id.next,
                    R.id.like,
                    R.id.shuffle,
                    R.id.lyrics
            })) {
                int next = number.intValue();
                if (isElementShown(layout, (WidgetElement) MapsKt.getValue(controlTypes, next))) {
                    views.setViewVisibility(next, 8);
                }
            }
            // On layouts with TIME only the time row is hidden. The progress bar is hidden on its
            // own only where PROGRESS appears without TIME, which in layoutVisibleTypes is the
            // wide layout.
            if (isElementShown(layout, WidgetElement.TIME)) {
                views.setViewVisibility(R.id.time_row, 8);
            }
            if (isElementShown(layout, WidgetElement.PROGRESS) && !isElementShown(layout, WidgetElement.TIME)) {
                views.setViewVisibility(R.id.progress, 8);
            }
            boolean resumed = MainActivity.resumed;
            PendingIntent openIntent = AppUtils2.createRoutePendingIntent(context,
                    "open", 24);
            views.setOnClickPendingIntent(android.R.id.background, openIntent);
            views.setOnClickPendingIntent(R.id.song, openIntent);
            // Runs after applyDefaultStyle, which sets the artist to one line on BLOCK layouts, so
            // the masked subtitle can wrap to three lines.
            if (isElementShown(layout, WidgetElement.BLOCK)) {
                views.setInt(R.id.artist, "setMaxLines", 3);
            }
            // Only the tall and large layouts reach this with picks above zero, and the masked
            // view hides their picks block.
            if (picks > 0) {
                views.setViewVisibility(R.id.picks, 8);
            }
            return views;
        }
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, layout);
        // Only the two biggest layouts have a picks block.
        int pickSlots = layout == R.layout.widget_player_large
                ? 8 : layout == R.layout.widget_player_tall
                ? 4 : 0;
        // Background: on Android 12+ the small and cover layouts use the cover itself,
        // every other layout the blurred cover; older versions get none.
        boolean needsArt = layout == R.layout.widget_player_small
                || layout == R.layout.widget_cover;
        // Traces: on Android 12+ the small layout with a cover keeps the cover, and the medium
        // layout gets blurredCover, possibly null. Below 12, or for a small or cover layout
        // without a cover, the result is null, and the tint or default look is used.
        Bitmap dynamicBg = cover;
        if (!needsArt || cover == null || Build.VERSION.SDK_INT < 31) {
            dynamicBg = !needsArt && Build.VERSION.SDK_INT >= 31 ? blurredCover : null;
        }
        if (isElementShown(layout, WidgetElement.WORDS)) {
            String title = playback.title;
            // An empty title shows the widget_nothing string instead of a blank line; the artist
            // is set as it is.
            if (title.length() == 0) {
                title = context.getString(R.string.widget_nothing);
            }
            views.setTextViewText(R.id.title, title);
            views.setTextViewText(R.id.artist, playback.artist);
        }
        if (isElementShown(layout, WidgetElement.COVER)) {
            if (cover != null) {
                views.setImageViewBitmap(R.id.cover, cover);
            } else {
                views.setImageViewResource(R.id.cover, R.drawable.widget_cover_empty);
            }
        }
        // Three exclusive looks: image with scrim, shape tinted with dominantColor and no scrim,
        // or resource colors. Setting the filter to 0 clears any tint so the image keeps its own
        // colors.
        if (dynamicBg != null) {
            views.setImageViewBitmap(R.id.bg, dynamicBg);
            views.setInt(R.id.bg, "setColorFilter", 0);
            views.setViewVisibility(R.id.scrim, 0);
            applyWidgetTint(views, layout, dominantColor, pickSlots);
        } else if (dominantColor != null) {
            views.setImageViewResource(R.id.bg, R.drawable.widget_bg_shape);
            views.setInt(R.id.bg, "setColorFilter", dominantColor.intValue());
            views.setViewVisibility(R.id.scrim, 8);
            applyWidgetTint(views, layout, dominantColor, pickSlots);
        } else {
            applyDefaultStyle(context, views, layout, pickSlots);
        }
        boolean isPlaying = playback.isPlaying();
        boolean isLiked = playback.liked;
        boolean isShuffled = playback.shuffled;
        boolean isStalled = playback.streaming;
        views.setImageViewResource(R.id.play, isPlaying
                ? R.drawable.ic_widget_pause
                : R.drawable.ic_widget_play);
        views.setContentDescription(R.id.play, context.getString(playback.isPlaying()
                ? R.string.widget_pause
                : R.string.widget_play));
        views.setViewVisibility(R.id.play, 0);
        PendingIntent playIntent;
        // With a connected player, play goes to PlaybackService with request code 85, through getForegroundService
        // on Android 8.0+ and through getService below. Without a player it opens the play route
        // with request code 21.
        if (isPlayerConnected()) {
            Preconditions.checkArgument(MediaButtonIntents.isMediaKey(85));
            Bundle bundle = Bundle.EMPTY;
            if (Build.VERSION.SDK_INT >= 26) {
                playIntent = PendingIntent.getForegroundService(context, 85, MediaButtonIntents.buttonIntent(context, 85, bundle, null, PlaybackService.class), PendingIntent.FLAG_IMMUTABLE);
            } else {
                playIntent = PendingIntent.getService(context, 85,
                        MediaButtonIntents.buttonIntent(context, 85, bundle, null, PlaybackService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            boolean resumed = MainActivity.resumed;
            playIntent = AppUtils2.createRoutePendingIntent(context, "play", 21);
        }
        views.setOnClickPendingIntent(R.id.play, playIntent);
        boolean resumed = MainActivity.resumed;
        PendingIntent openNowPlaying = AppUtils2.createRoutePendingIntent(context,
                "/now-playing", 20);
        // Tapping the background or the song area opens the now-playing route whether or not a
        // player is connected.
        views.setOnClickPendingIntent(android.R.id.background, openNowPlaying);
        views.setOnClickPendingIntent(R.id.song, openNowPlaying);
        if (isElementShown(layout, WidgetElement.STEPS)) {
            views.setViewVisibility(R.id.prev, 0);
            views.setViewVisibility(R.id.next, 0);
            // The numbers 7 and 9 select request codes 88 and 87 in createControlIntent.
            views.setOnClickPendingIntent(R.id.prev, createControlIntent(7, context));
            views.setOnClickPendingIntent(R.id.next, createControlIntent(9, context));
        }
        if (isElementShown(layout, WidgetElement.LIKE)) {
            // While stalled, like becomes invisible (4) rather than gone (8), so the row keeps its
            // layout.
            views.setViewVisibility(R.id.like, isStalled ? 4 : 0);
            views.setImageViewResource(R.id.like, isLiked
                    ? R.drawable.ic_widget_heart_fill
                    : R.drawable.ic_widget_heart);
            views.setContentDescription(R.id.like, context.getString(isLiked
                    ? R.string.unlike
                    : R.string.like));
            views.setOnClickPendingIntent(R.id.like, buildCustomActionIntent(context, PlaybackService.LIKE));
        }
        if (isElementShown(layout, WidgetElement.SHUFFLE)) {
            views.setViewVisibility(R.id.shuffle, 0);
            // Shuffle is left out of the white control loops in applyWidgetTint and
            // applyDefaultStyle and is colored only here, by state. It is white (-1) when on and
            // secondaryTextColor when off in the art and tint looks, or widget_accent and
            // widget_text_soft in the default look.
            if (dynamicBg != null || dominantColor != null) {
                views.setInt(R.id.shuffle, "setColorFilter", isShuffled
                        ? -1 : secondaryTextColor);
            } else {
                setTintRes(context, views, R.id.shuffle, isShuffled
                        ? R.color.widget_accent
                        : R.color.widget_text_soft);
            }
            views.setContentDescription(R.id.shuffle, context.getString(isShuffled
                    ? R.string.shuffle_stop
                    : R.string.shuffle));
            views.setOnClickPendingIntent(R.id.shuffle, buildCustomActionIntent(context, PlaybackService.SHUFFLE));
        }
        if (isElementShown(layout, WidgetElement.LYRICS)) {
            // Hidden the same way as like while stalled; the lyrics route uses request code 25.
            views.setViewVisibility(R.id.lyrics, isStalled ? 4 : 0);
            views.setOnClickPendingIntent(R.id.lyrics, AppUtils2.createRoutePendingIntent(context,
                    "lyrics", 25));
        }
        // Position is taken from the elapsed-realtime clock now, so the view is only right at
        // build time and the ticker must keep it current.
        long now = SystemClock.elapsedRealtime();
        // A stalled state counts as zero duration, which makes the progress bar and time row
        // invisible and sets progress to 0.
        long duration = isStalled ? 0L : playback.duration;
        // Math.max keeps a negative duration from becoming the cap; position is capped at the
        // duration.
        long position = AppUtils2.clampLong(playback.positionAt(now), Math.max(duration, 0L));
        if (isElementShown(layout, WidgetElement.PROGRESS)) {
            views.setViewVisibility(R.id.progress, duration > 0
                    ? 0 : 4);
            // Progress is in thousandths: 90 000 ms of 180 000 ms gives 1000 × 90 000 / 180 000 =
            // 500. The duration > 0 check avoids dividing by zero.
            int progress = duration > 0 ? (int) ((1000L * position) / duration) : 0;
            views.setProgressBar(R.id.progress, 1000, progress, false);
        }
        if (isElementShown(layout, WidgetElement.TIME)) {
            views.setViewVisibility(R.id.time_row, duration > 0
                    ? 0 : 4);
            views.setTextViewText(R.id.elapsed, formatDuration(position));
            views.setTextViewText(R.id.length, formatDuration(duration));
        }
        if (pickSlots > 0) {
            views.setViewVisibility(R.id.picks, 0);
            // Slot i uses row, art and label id i of the three parallel arrays.
            int[] pickArts = pickArtIds;
            int[] pickRows = pickRowIds;
            // The list may hold fewer picks than slots: slots without an entry become invisible,
            // and entries past pickSlots are ignored.
            List picks = WidgetPicksLoader.loadWidgetPicks();
            int i = 0;
            while (i < pickSlots) {
                WidgetPick pick = (WidgetPick) (i >= 0 && i < picks.size() ? picks.get(i) : null);
                if (pick == null) {
                    views.setViewVisibility(pickRows[i], 4);
                } else {
                    String label = pick.label;
                    views.setViewVisibility(pickRows[i], 0);
                    views.setTextViewText(pickLabelIds[i], label);
                    String key = WidgetPicksLoader.makePickKey(pick);
                    HashMap map = WidgetPicksLoader.picksCache;
                    Bitmap raw = (Bitmap) map.get(key);
                    // Art is looked up first in picksCache, then in files/widget-picks/<key>.png.
                    // Only a successful decode is cached, so a missing or unreadable file is tried
                    // again on every refresh.
                    if (raw == null) {
                        // Not in memory: try the art saved under files/widget-picks.
                        File filesDir = AppUtils2.getApp().getFilesDir();
                        File dir = new File(filesDir, "widget-picks");
                        // Creates the folder if needed, so on first use the isFile check simply
                        // fails.
                        dir.mkdirs();
                        File file = new File(dir, key.concat(".png"));
                        if (file.isFile()) {
                            Object decoded;
                            try {
                                decoded = BitmapFactory.decodeFile(file.getPath());
                            } catch (Throwable e) {
                                decoded = new Result.Failure(e);
                            }
                            // A throwing decode is wrapped in Result.Failure and then treated like a missing
                            // file; a null result from decodeFile ends up the same way.
                            if (decoded instanceof Result.Failure) {
                                decoded = null;
                            }
                            raw = (Bitmap) decoded;
                            if (raw != null) {
                                map.put(key, raw);
                            }
                        }
                    }
                    if (raw != null) {
                        views.setImageViewBitmap(pickArts[i], raw);
                    } else {
                        views.setImageViewResource(pickArts[i], R.drawable.widget_cover_empty);
                    }
                    views.setContentDescription(pickRows[i], label);
                    int tileId = pickRows[i];
                    // Request code per slot so every tile keeps its own PendingIntent.
                    views.setOnClickPendingIntent(tileId, AppUtils2.createRoutePendingIntent(context,
                            "pick:".concat(pick.id), i + 40));
                }
                i++;
            }
        }
        return views;
    }

    /** Only progress bar and elapsed time, for the per-tick update. */
    public static RemoteViews buildProgressOnlyViews(Context context, int layout, PlaybackState playback) {
        // Holds only progress and elapsed text, with no background, controls, click handlers or
        // total length, so each tick sends little. Unlike buildFullViews it does not zero the
        // duration when stalled and caps position at playback.duration directly.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        long duration = playback.duration;
        long position = AppUtils2.clampLong(playback.positionAt(SystemClock.elapsedRealtime()), duration);
        if (isElementShown(layout, WidgetElement.PROGRESS)) {
            // Same thousandths scale as buildFullViews, so both updates agree: 45 000 of 180 000
            // ms gives 250.
            int progress = duration > 0 ? (int) ((1000L * position) / duration) : 0;
            views.setProgressBar(R.id.progress, 1000, progress, false);
        }
        if (isElementShown(layout, WidgetElement.TIME)) {
            views.setTextViewText(R.id.elapsed, formatDuration(position));
        }
        return views;
    }

    /** Light-on-dark styling used over artwork or the dominant-color tint. */
    public static void applyWidgetTint(RemoteViews views, int layout, Integer dominantColor, int picks) {
        // -1 is 0xFFFFFFFF, opaque white, for the title; the artist uses subtitleColor.
        if (isElementShown(layout, WidgetElement.WORDS)) {
            views.setTextColor(R.id.title, -1);
            views.setTextColor(R.id.artist, subtitleColor);
        }
        // The light play background is tinted with the dominant color, or with fallbackBackground
        // when that is null.
        views.setInt(R.id.play, "setBackgroundResource", R.drawable.widget_play_bg_light);
        if (dominantColor != null) {
            views.setInt(R.id.play, "setColorFilter", dominantColor.intValue());
        } else {
            views.setInt(R.id.play, "setColorFilter", fallbackBackground);
        }
        // Shuffle is not in this list because buildFullViews colors it by shuffle state after this
        // call.
        for (Number intValue : (List<Number>) CollectionsKt.<Number>listOf(new Integer[]{
                R.id.prev,
                R.id.next,
                R.id.like,
                R.id.lyrics
        })) {
            int i = intValue.intValue();
            if (isElementShown(layout, (WidgetElement) MapsKt.getValue(controlTypes, i))) {
                views.setInt(i, "setColorFilter", -1);
            }
        }
        if (isElementShown(layout, WidgetElement.MARK)) {
            views.setInt(R.id.mark, "setColorFilter", subtitleColor);
        }
        if (isElementShown(layout, WidgetElement.TIME)) {
            views.setTextColor(R.id.elapsed, subtitleColor);
            views.setTextColor(R.id.length, subtitleColor);
        }
        if (isElementShown(layout, WidgetElement.PROGRESS) && Build.VERSION.SDK_INT >= 31) {
            views.setColorStateList(R.id.progress, "setProgressTintList", ColorStateList.valueOf(-1));
            views.setColorStateList(R.id.progress, "setProgressBackgroundTintList", ColorStateList.valueOf(tertiaryTextColor));
        }
        // BLOCK layouts show a single artist line in the tinted look.
        if (isElementShown(layout, WidgetElement.BLOCK)) {
            views.setInt(R.id.artist, "setMaxLines", 1);
        }
        // picks is at most 8 from buildFullViews, which keeps the index inside pickLabelIds.
        if (picks > 0) {
            for (int i = 0; i < picks; i++) {
                views.setTextColor(pickLabelIds[i], -1);
            }
        }
    }

    /**
     * Eight slots indexed alongside pickArtIds and pickLabelIds; the large layout uses all eight
     * and the tall one the first four.
     */
    public static final int[] pickRowIds = new int[]{R.id.pick_0, R.id.pick_1, R.id.pick_2, R.id.pick_3,
            R.id.pick_4, R.id.pick_5, R.id.pick_6, R.id.pick_7};
    public static final int[] pickArtIds = new int[]{R.id.pick_0_art, R.id.pick_1_art, R.id.pick_2_art,
            R.id.pick_3_art, R.id.pick_4_art, R.id.pick_5_art, R.id.pick_6_art, R.id.pick_7_art};
    public static final int[] pickLabelIds = new int[]{R.id.pick_0_label, R.id.pick_1_label, R.id.pick_2_label,
            R.id.pick_3_label, R.id.pick_4_label, R.id.pick_5_label, R.id.pick_6_label, R.id.pick_7_label};

    /**
     * Guards scheduleRefresh. It is only set true in this code, so another refresh is posted only
     * after something resets it.
     */
    public static boolean refreshScheduled;

    public static final MainTask startupRefresh = new MainTask((byte) 6);

    /** Posts one refresh 250 ms later; further calls before it runs are ignored. */
    public static void scheduleRefresh() {
        // Coalesces bursts: any number of calls while a refresh is pending post a single task.
        if (refreshScheduled) {
            return;
        }
        refreshScheduled = true;
        MainTask task = new MainTask((byte) 7);
        mainHandler.postDelayed(task, 250L);
    }

    public static void refreshWidgets() {
        SolmerenApp app = AppUtils2.getApp();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int[] playerIds = getWidgetIds(app, PlayerWidget.class);
        int[] coverIds = getWidgetIds(app, CoverWidget.class);
        // Returning before the cover cache is touched means nothing is loaded or decoded when no
        // widget is placed.
        if (playerIds.length == 0 && coverIds.length == 0) {
            return;
        }
        Handler mirrorHandler = PlaybackBridge.mainHandler;
        PlaybackState playback = PlaybackBridge.state;
        // When the mirror is disconnected, a saved state, if there is one, replaces it so the
        // widget keeps showing the last song; otherwise the disconnected state is shown.
        if (!playback.active) {
            PlaybackState saved = WidgetStore.savedState();
            if (saved != null) {
                playback = saved;
            }
        }
        String coverKey = playback.coverKey;
        Bitmap cover;
        // Cover, tint and blur are recomputed only when the key differs from lastCoverKey;
        // otherwise the cached cover is reused.
        if (Intrinsics.areEqual(coverKey, lastCoverKey)) {
            cover = coverBitmap;
        } else {
            // New song: reload cover, tint and blur; fetch the cover in the background if missing.
            lastCoverKey = coverKey;
            Bitmap loaded = WidgetStore.loadCover(coverKey);
            coverBitmap = loaded;
            dominantColor = loaded != null ? AppUtils.dominantColor(loaded) : null;
            Bitmap it = coverBitmap;
            blurredCover = it != null ? createBlurredBackground(it) : null;
            // A missing cover with a non-empty key starts the background thread. lastCoverKey is
            // already updated, so later refreshes with the same key reuse the null cover instead
            // of loading again.
            if (coverBitmap == null && coverKey.length() > 0) {
                AppUtils2.startNamedThread("solmeren-widget-cover", new TaskRunner(coverKey, (byte) 2), 23);
            }
            cover = coverBitmap;
        }
        if (playerIds.length != 0) {
            // One RemoteViews, covering every size, is shared by all player widget ids.
            RemoteViews views = buildViewsForAllSizes(new PlayerViewsBuilder(app, playback, cover));
            for (int id : playerIds) {
                manager.updateAppWidget(id, views);
            }
        }
        if (coverIds.length != 0) {
            // Cover widgets use the single cover layout, with no size variants.
            RemoteViews views = buildFullViews(app, R.layout.widget_cover, playback, cover);
            int count = coverIds.length;
            for (int i = 0; i < count; i++) {
                manager.updateAppWidget(coverIds[i], views);
            }
        }
        // The ticker is posted only while playing and only when tickScheduled is not already set.
        if (playback.isPlaying() && !tickScheduled) {
            tickScheduled = true;
            mainHandler.post(playbackTicker);
        }
    }

    /**
     * On Android 12+ one view per size from {@link #sizeToLayout}, bundled so the launcher
     * picks the fitting one; below that the wide layout alone.
     */
    public static RemoteViews buildViewsForAllSizes(Function1 viewFor) {
        // Size-mapped RemoteViews need Android 12, so below it every player widget gets the wide
        // layout.
        if (Build.VERSION.SDK_INT < 31) {
            return (RemoteViews) viewFor.invoke(R.layout.widget_player_wide);
        }
        LinkedHashMap sizeMap = sizeToLayout;
        // Keys are the SizeF minimums and values are the views from viewFor, in sizeToLayout
        // order, before being handed to RemoteViews.
        LinkedHashMap viewsBySize = new LinkedHashMap<>(MapsKt.mapCapacity(sizeMap.size()));
        for (Map.Entry entry : (Set<Map.Entry>) sizeMap.entrySet()) {
            viewsBySize.put(entry.getKey(),
                    (RemoteViews) viewFor.invoke(((Number) entry.getValue()).intValue()));
        }
        return new RemoteViews(viewsBySize);
    }

    /** Media button intent for the playback service, or the now-playing screen without a session. */
    public static PendingIntent createControlIntent(int control, Context context) {
        // Maps control numbers to request codes: 1 gives 85, 3 gives 86, 6 or 7 give 88, 8 or 9
        // give 87, 11 gives 89 and 12 gives 90. Any other number leaves 0. The same code goes to
        // the media button intent and serves as the request code, so each control keeps its own PendingIntent.
        if (isPlayerConnected()) {
            int requestCode = 0;
            switch (control) {
                case 1:
                    requestCode = 85;
                    break;
                case 3:
                    requestCode = 86;
                    break;
                default:
                    switch (control) {
                        case 6:
                        case 7:
                            requestCode = 88;
                            break;
                        case 8:
                        case 9:
                            requestCode = 87;
                            break;
                        default:
                            switch (control) {
                                case 11:
                                    requestCode = 89;
                                    break;
                                case 12:
                                    requestCode = 90;
                                    break;
                                default:
                                    break;
                            }
                    }
            }
            Preconditions.checkArgument(MediaButtonIntents.isMediaKey(requestCode));
            PendingIntent service = PendingIntent.getService(context, requestCode,
                    MediaButtonIntents.buttonIntent(context, requestCode, Bundle.EMPTY, null, PlaybackService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return service;
        }
        // Without a player every control opens the now-playing route with request code 22.
        return AppUtils2.createRoutePendingIntent(context,
                "/now-playing", 22);
    }

    /**
     * On Android 12+ the color resource id goes to RemoteViews.setColor; older versions resolve it now with
     * context.getColor, which fixes the color at build time.
     */
    public static void setTextColorRes(Context context, RemoteViews views, int id, int color) {
        if (Build.VERSION.SDK_INT >= 31) {
            views.setColor(id, "setTextColor", color);
        } else {
            views.setTextColor(id, context.getColor(color));
        }
    }

    /** Styling from the color resources, used when there is neither artwork nor tint. */
    public static void applyDefaultStyle(Context context, RemoteViews views, int layout, int picks) {
        // The background always becomes the plain shape here, replacing any artwork, and the scrim
        // is hidden.
        views.setImageViewResource(R.id.bg, R.drawable.widget_bg_shape);
        setTintRes(context, views, R.id.bg, R.color.widget_bg);
        views.setViewVisibility(R.id.scrim, 8);
        if (isElementShown(layout, WidgetElement.WORDS)) {
            setTextColorRes(context, views, R.id.title, R.color.widget_text);
            setTextColorRes(context, views, R.id.artist, R.color.widget_text_soft);
        }
        views.setInt(R.id.play, "setBackgroundResource", R.drawable.widget_play_bg);
        setTintRes(context, views, R.id.play, R.color.widget_on_accent);
        // Shuffle is left out here too, since buildFullViews colors it by state.
        for (Number intValue : (List<Number>) CollectionsKt.<Number>listOf(new Integer[]{
                R.id.prev,
                R.id.next,
                R.id.like,
                R.id.lyrics
        })) {
            int controlId = intValue.intValue();
            if (isElementShown(layout, (WidgetElement) MapsKt.getValue(controlTypes, controlId))) {
                setTintRes(context, views, controlId, R.color.widget_text);
            }
        }
        if (isElementShown(layout, WidgetElement.MARK)) {
            setTintRes(context, views, R.id.mark, R.color.widget_text_soft);
        }
        if (isElementShown(layout, WidgetElement.TIME)) {
            setTextColorRes(context, views, R.id.elapsed, R.color.widget_text_soft);
            setTextColorRes(context, views, R.id.length, R.color.widget_text_soft);
        }
        if (isElementShown(layout, WidgetElement.PROGRESS) && Build.VERSION.SDK_INT >= 31) {
            views.setColorStateList(R.id.progress, "setProgressTintList", R.color.widget_accent);
            views.setColorStateList(R.id.progress, "setProgressBackgroundTintList", R.color.widget_text_soft);
        }
        // One artist line, the same as in the tinted look; the masked view raises it to three
        // afterwards.
        if (isElementShown(layout, WidgetElement.BLOCK)) {
            views.setInt(R.id.artist, "setMaxLines", 1);
        }
        if (picks > 0) {
            for (int pi = 0; pi < picks; pi++) {
                setTextColorRes(context, views, pickLabelIds[pi], R.color.widget_text);
            }
        }
    }

    /**
     * Same split as setTextColorRes: RemoteViews.setColor gets the resource id on Android 12+, and older versions
     * resolve the color at build time.
     */
    public static void setTintRes(Context context, RemoteViews views, int id, int colorRes) {
        if (Build.VERSION.SDK_INT >= 31) {
            views.setColor(id, "setColorFilter", colorRes);
        } else {
            views.setInt(id, "setColorFilter", context.getColor(colorRes));
        }
    }

    /** True while a session is active and the mirrored playback state is connected to it. */
    public static boolean isPlayerConnected() {
        // Both checks must pass: an active session whose mirrored state is not connected counts as
        // not connected, and so does a connected mirror without an active session.
        if (ForegroundServiceController.active) {
            if (PlaybackBridge.state.active) {
                return true;
            }
        }
        return false;
    }
}
