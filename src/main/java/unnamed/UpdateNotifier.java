/*
 * Handles update notices. markUpdateStarted writes the target version, the time and whether the
 * app was on screen to update-started.json. On a later run, handleUpdateStarted consumes that
 * record and, within thirty minutes, either reopens the main screen or posts an updated
 * notification. notifyUpdateAvailable posts an update-available notification while the app is not
 * in the foreground and records the version in update-told.txt. The other methods wrap single
 * platform calls for channels, receivers and notification builders.
 */
package unnamed;

import kotlin.Result.Failure;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.solmeren.SolmerenApp;
import app.solmeren.MainActivity;
import app.solmeren.R;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class UpdateNotifier {
    public static JsResultHandler notificationPermissionWaiter;

    /**
     * With checkVersion false, any record is acted on. With it true, the record must name no
     * version or the same version this build carries, both compared after stripDevSuffix. A record
     * for another version is left on disk untouched.
     */
    public static void handleUpdateStarted(final boolean checkVersion) {
        Object result;
        try {
            result = new JSONObject(AppUtils.readFileText(updateStartedFile()));
        } catch (final Throwable thr) {
            result = new Failure(thr);
        }
        // A missing file, unreadable text or invalid JSON gives null, and the method then does
        // nothing.
        final JSONObject pending = (JSONObject) (result instanceof Failure ? null : result);
        if (pending != null) {
            final String pendingVersion = stripDevSuffix(pending.optString("version"));
            if (!checkVersion || pendingVersion.length() <= 0 ||
                pendingVersion.equals(stripDevSuffix("5.3.0"))) {
                try {
                    // The record is deleted before the age test, so a record too old to act on is
                    // still consumed.
                    updateStartedFile().delete();
                } catch (final Throwable ignore) {
                }
                // A record without "at" reads as 0, which is far outside the thirty-minute window,
                // so nothing is shown.
                if (System.currentTimeMillis() - pending.optLong("at") <= 30 * 60 * 1000L) {
                    // Id 2001 is the update-available notification posted by
                    // notifyUpdateAvailable.
                    notificationManager().cancel(2001);
                    // Before Android 10 the app reopens itself if it was on screen when the update began.
                    if (Build.VERSION.SDK_INT < 29 && pending.optBoolean("onScreen")) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the
                            // application context.
                            AppUtils2.getApp().startActivity(
                                new Intent(AppUtils2.getApp(), MainActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            // After a successful relaunch no notification is posted. If starting
                            // the activity throws, a warning is logged and the notification path
                            // below runs instead.
                            return;
                        } catch (final Throwable thr) {
                            final Throwable error = new Failure(thr).exception;
                            if (error != null) {
                                Log.w("Solmeren", "Solmeren could not open after its update", error);
                            }
                        }
                    }
                    if (canPostNotifications()) {
                        final String current;
                        // A record with an empty version shows the version string built into this
                        // code.
                        if (pendingVersion.length() == 0) {
                            current = stripDevSuffix("5.3.0");
                        } else {
                            current = pendingVersion;
                        }

                        final String title = StringsKt.replace(
                            Preconditions.getString(R.string.updated_title, "updatedTitle"),
                            "{version}", current, false);

                        final String text = Preconditions.getString(R.string.updated_text,
                            "updatedText");

                        createChannel(NotificationManager.IMPORTANCE_HIGH, "updated",
                            Preconditions.getString(R.string.updated_channel,
                                "updatedChannel"));

                        final PendingIntent contentIntent = PendingIntent.getActivity(
                            AppUtils2.getApp(),
                            31,
                            new Intent(AppUtils2.getApp(), MainActivity.class)
                                .setAction("android.intent.action.MAIN")
                                .addCategory("android.intent.category.LAUNCHER"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        final NotificationBuilder builder = new NotificationBuilder(
                            AppUtils2.getApp(),
                            "updated");
                        builder.notification.icon = R.drawable.ic_stat_solmeren;
                        builder.color = -14756000;
                        builder.contentTitle = NotificationBuilder.limitText(title);
                        builder.contentText = NotificationBuilder.limitText(text);
                        builder.contentIntent = contentIntent;
                        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                        builder.badgeCount = 1;
                        builder.category = "status";
                        // The notification times out after the same thirty minutes used for the
                        // record's age window.
                        builder.timeoutMillis = 30 * 60 * 1000;
                        final Notification notification = builder.build();
                        try {
                            // A posting failure is ignored and not retried, because the record has
                            // already been deleted.
                            notificationManager().notify(2002, notification);
                        } catch (final Throwable ignore) {
                        }
                    }
                }
            }
        }
    }

    public static boolean canPostNotifications() {
        // From API 33 the POST_NOTIFICATIONS permission must be granted (0 is PERMISSION_GRANTED).
        // On every level, the app-wide notification switch must also be on.
        if (Build.VERSION.SDK_INT >= 33) {
            if (AppUtils2.getApp().checkSelfPermission(
                "android.permission.POST_NOTIFICATIONS") != 0) {
                return false;
            }
        }
        final SolmerenApp app = AppUtils2.getApp();
        return NotificationManagerCompat.from(app).areNotificationsEnabled();
    }

    public static void createChannel(final int importance, final String id, final String name) {
        // Below API 26 this does nothing. Otherwise the channel is
        // created.
        if (Build.VERSION.SDK_INT >= 26) {
            final NotificationManager manager = notificationManager();
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }

    public static Notification.Builder newNotificationBuilder(final Context context, final String id) {
        return new Notification.Builder(context, id);
    }

    public static void createDefaultChannel(final NotificationManager manager, final String name) {
        final String channelId = "default_channel_id";
        final int importance = NotificationManager.IMPORTANCE_LOW;
        final NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        // Badges are turned off for this channel only on API 27 and lower.
        if (Build.VERSION.SDK_INT <= 27) {
            channel.setShowBadge(false);
        }
        manager.createNotificationChannel(channel);
    }

    public static Icon createAdaptiveIcon(Bitmap bm) {
        return Icon.createWithAdaptiveBitmap(bm);
    }

    public static void notifyUpdateAvailable(final String version) {
        // An empty version or a missing permission stops the method before any work.
        if (version.length() == 0 || !canPostNotifications()) return;
        final ActivityManager activityManager =
            (ActivityManager) AppUtils2.getApp().getSystemService("activity");
        List processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as no processes.
        if (processes == null) {
            processes = Collections.EMPTY_LIST;
        }
        final Iterator iter = processes.iterator();
        boolean isForeground = false;
        while (iter.hasNext()) {
            final Object item = iter.next();
            final ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) item;
            // A process with the package's name and importance at most 100 (IMPORTANCE_FOREGROUND)
            // marks the app as in front. In that case no notification is posted.
            if (Intrinsics.areEqual(info.processName, AppUtils2.getApp().getPackageName()) &&
                info.importance <= 100) {
                isForeground = true;
                break;
            }
        }
        if (isForeground) {
            return;
        }
        Object toldResult;
        try {
            final File filesDir = AppUtils2.getApp().getFilesDir();
            final String text = AppUtils.readFileText(new File(filesDir, "update-told.txt"));
            // The stored version is trimmed before the comparison, and a missing file gives null.
            toldResult = StringsKt.trim((CharSequence) text).toString();
        } catch (final Throwable thr) {
            toldResult = new Failure(thr);
        }
        final String toldVersion = (String) (toldResult instanceof Failure ? null : toldResult);
        if (Intrinsics.areEqual(toldVersion, version)) return;

        final String title = StringsKt.replace(
            Preconditions.getString(R.string.update_title, "title"),
            "{version}",
            version, false);

        final String text = Preconditions.getString(R.string.update_text, "text");

        createChannel(NotificationManager.IMPORTANCE_DEFAULT, "updates",
            Preconditions.getString(R.string.update_channel, "channel"));

        final NotificationBuilder builder =
            new NotificationBuilder(AppUtils2.getApp(), "updates");

        builder.notification.icon = R.drawable.ic_stat_solmeren;
        builder.color = -14756000;
        builder.contentTitle = NotificationBuilder.limitText(title);
        builder.contentText = NotificationBuilder.limitText(text);
        final LongTextStyle style = new LongTextStyle();
        style.text = NotificationBuilder.limitText(text);
        builder.setStyle(style);
        // Tapping the notification opens the "update" route through a PendingIntent with request
        // code 30.
        builder.contentIntent = AppUtils2.createRoutePendingIntent(
            AppUtils2.getApp(),
            "update",
            30);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.category = "recommendation";
        final Notification notification = builder.build();
        try {
            notificationManager().notify(2001, notification);
            final File filesDir = AppUtils2.getApp().getFilesDir();
            // The version is recorded only after notify returns. If posting throws, the same
            // version is offered again on the next call.
            AppUtils.writeFileText(new File(filesDir, "update-told.txt"), version);
        } catch (final Throwable ignore) {
        }
    }

    public static File updateStartedFile() {
        return new File(AppUtils2.getApp().getFilesDir(), "update-started.json");
    }

    public static void markUpdateStarted(final String version, final boolean onScreen) {
        // Withdraws the update-available notice as the update begins.
        notificationManager().cancel(2001);
        final File file;
        try {
            file = updateStartedFile();
            final String json = new JSONObject()
                .put("version", version)
                .put("at", System.currentTimeMillis())
                .put("onScreen", onScreen)
                .toString();
            // Write failures are swallowed. handleUpdateStarted then finds no record and shows
            // nothing.
            AppUtils.writeFileText(file, json);
        } catch (final Throwable ignore) {
        }
    }

    public static NotificationManager notificationManager() {
        return AppUtils2.getApp().getSystemService(NotificationManager.class);
    }

    public static String stripDevSuffix(final String version) {
        // Example: "2.1-dev" becomes "2.1", where 4 is the length of "-dev". Other strings are
        // returned unchanged.
        return version.endsWith("-dev") ?
            version.substring(0, version.length() - 4) :
            version;
    }

    public static Intent registerReceiverCompat(
        final Context context,
        final BroadcastReceiver receiver,
        final IntentFilter filter,
        final int flags) {
        final Context ctx = context;
        // When bit 4 is set, the receiver is registered with a permission from ReceiverPermission
        // and no handler. Otherwise the five-argument overload is used with flags 0, so no bits
        // from flags are passed on.
        if ((flags & 4) != 0) {
            return ctx.registerReceiver(
                receiver,
                filter,
                ReceiverPermission.obtain(ctx),
                null);
        } else {
            return ctx.registerReceiver(receiver, filter, null, null, 0);
        }
    }

    public static Intent registerReceiverUnexported(
        final Context context,
        final BroadcastReceiver receiver,
        final IntentFilter filter,
        final int flags) {
        // Passes flags straight to the platform overload that takes them.
        return context.registerReceiver(receiver, filter, null, null, flags);
    }

    public static void allowRemoteInputDataType(
        final RemoteInput.Builder builder,
        final String mimeType) {
        builder.setAllowDataType(mimeType, true);
    }

    public static void disableBadgeIcon(final Notification.Builder builder) {
        // 0 is Notification.BADGE_ICON_NONE.
        builder.setBadgeIconType(0);
    }

    public static void setGroupAlertBehaviorValue(
        final Notification.Builder builder,
        final int behavior) {
        builder.setGroupAlertBehavior(behavior);
    }

    public static void clearSettingsText(final Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void clearShortcutId(final Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void setTimeoutMillis(final Notification.Builder builder, final long timeoutMs) {
        // The system cancels the notification after timeoutMs milliseconds if it is still shown.
        builder.setTimeoutAfter(timeoutMs);
    }

    public static void startForegroundServiceCompat(final Context context, final Intent intent) {
        // A service started this way must call startForeground soon after it starts.
        context.startForegroundService(intent);
    }
}
