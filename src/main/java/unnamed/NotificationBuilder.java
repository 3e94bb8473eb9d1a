/*
 * Holds the mutable fields of one notification and turns them into a platform Notification. The
 * constructor sets the timestamp, the default audio stream, private visibility and the default
 * color. Callers then fill in fields, set flags through setFlag, and attach a style with setStyle,
 * which links the style back to this builder. build wraps the builder in BuilderCompat, lets the
 * style apply itself, builds the notification, handles group silencing before API 26, and finally
 * lets the style add its extras.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import app.solmeren.R;

import java.util.ArrayList;

/**
 * Collects the fields of a notification and builds the {@link Notification}
 * through {@link BuilderCompat}.
 */
public final class NotificationBuilder {
    /**
     * Maximum length of CharSequences accepted by this builder.
     */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    /**
     * Fields such as icon, when and flags are written on this object directly, and setFlag edits
     * its flags.
     */
    public final Notification notification;
    public final Context context;
    public final String channelId;

    public CharSequence contentTitle;
    public CharSequence contentText;

    public PendingIntent contentIntent;

    public IconCompat largeIcon;

    public byte defaults;

    public String category;

    public NotificationStyle style;

    public int progressMax;

    public int progress;
    public boolean indeterminate;

    public int color;

    public Bundle mExtras;

    public int badgeCount;

    public String groupKey;

    public byte groupAlertMode;

    public boolean showTimestamp;

    public boolean ongoing;

    public boolean localOnly;

    public int visibility;

    // Priority used below API 26, where channels do not set importance; -1 is PRIORITY_LOW.
    public int priority;

    // Set for notifications that update often and must make no sound.
    public boolean silent;

    // Removes the notification after this many ms; 0 keeps it.
    public long timeoutMillis;

    /**
     * Raw list; RoomNotifier adds NotificationAction objects to it.
     */
    public final ArrayList actions;

    public final ArrayList people;

    public final ArrayList extenders;

    public final ArrayList invisibleActions;

    /**
     * Sets the when field to the current time and the audio stream to the default one.
     */
    public NotificationBuilder(Context context, String channelId) {
        actions = new ArrayList<>();

        people = new ArrayList<>();
        extenders = new ArrayList<>();


        showTimestamp = true;

        color = Notification.COLOR_DEFAULT;
        notification = new Notification();
        this.context = context;
        this.channelId = channelId;

        // The timestamp is taken when the builder is created, not when the notification is posted.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;

        badgeCount = 0;
        visibility = Notification.VISIBILITY_PRIVATE;
        invisibleActions = new ArrayList<>();
    }

    /** Caps {@code cs} at {@link #MAX_CHARSEQUENCE_LENGTH}. */
    public static CharSequence limitText(CharSequence cs) {
        // Longer text is cut to its first 5120 characters, so 6000 characters become 5120. Null is
        // returned unchanged.
        if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
            return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return cs;
    }

    /**
     * Only the bits in mask change. For example, setFlag(16, false) clears bit 16 and leaves every
     * other flag as it was.
     */
    public final void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public final void setLargeIcon(Bitmap icon) {
        Bitmap scaled = icon;
        if (scaled != null) {
            // Only below API 27 is a bitmap larger than the size given in the dimension resources
            // scaled down. From API 27 on it is used as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                Resources res = context.getResources();
                final int maxWidth = res.getDimensionPixelSize(
                        R.dimen.compat_notification_large_icon_max_width);
                final int maxHeight = res.getDimensionPixelSize(
                        R.dimen.compat_notification_large_icon_max_height);
                if (icon.getWidth() > maxWidth || icon.getHeight() > maxHeight) {
                    // The smaller ratio makes both sides fit while keeping the aspect ratio, and
                    // Math.max(1, ...) avoids dividing by zero. For 400x200 with limits of
                    // 128x128, the scale is min(0.32, 0.64) = 0.32, giving 128x64.
                    final double scale = Math.min(
                            (double) maxWidth / Math.max(1, icon.getWidth()),
                            (double) maxHeight / Math.max(1, icon.getHeight()));
                    scaled = Bitmap.createScaledBitmap(icon,
                            (int) Math.ceil(icon.getWidth() * scale),
                            (int) Math.ceil(icon.getHeight() * scale), true /* filter */);
                }
            }
        }
        // A null bitmap clears the large icon.
        largeIcon = scaled == null ? null : IconCompat.createWithBitmap(scaled);
    }

    public final void setStyle(NotificationStyle style) {
        // Linking works in both directions. The nested call returns at once because this.style
        // already equals style by then.
        if (this.style != style) {
            this.style = style;
            if (style.builder != this) {
                style.builder = this;
                setStyle(style);
            }
        }
    }

    /**
     * Builds the {@link Notification}, letting the style add its parts and extras.
     */
    public final Notification build() {
        BuilderCompat b = new BuilderCompat(this);
        NotificationBuilder source = b.source;
        NotificationStyle style = source.style;
        // The style adds its parts to the compat wrapper before the platform builder is built.
        if (style != null) style.apply(b);
        Notification.Builder platformBuilder = b.builder;
        Notification result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = platformBuilder.build();
        } else {
            result = platformBuilder.build();
            int groupAlert = b.groupAlert;
            if (groupAlert != 0) {
                // Silences group summaries (0x200, FLAG_GROUP_SUMMARY) or group children depending on the alert mode.
                if (result.getGroup() != null && (result.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && groupAlert == 2) {
                    result.sound = null;
                    result.vibrate = null;
                    result.defaults &= ~3;
                }
                // In alert mode 1, a grouped notification that is not a summary loses its sound
                // and vibration. Masking with ~3 clears the DEFAULT_SOUND and DEFAULT_VIBRATE
                // bits.
                if (result.getGroup() != null && (result.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && groupAlert == 1) {
                    result.sound = null;
                    result.vibrate = null;
                    result.defaults &= ~3;
                }
            }
        }
        if (style != null) {
            Bundle extras = result.extras;
            if (extras != null) {
                // Style extras are written into the extras of the built notification only if it
                // has an extras bundle.
                style.addCompatExtras(extras);
            }
        }
        return result;
    }

}
