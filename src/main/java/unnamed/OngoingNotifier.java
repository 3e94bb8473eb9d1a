/*
 * Keeps one foreground notification up while any progress item is registered in itemsByType, a map
 * from OngoingType to OngoingItem. refreshOngoing is the entry point after the map or the screen
 * state changes. It starts OngoingService when allowed, schedules the service to stop 5 s after
 * the map empties, or reposts the notification. It also toggles a 20 s room wake task while a ROOM
 * item exists and the screen is off. postNotification limits posts to one per second and builds
 * from the first present entry in OngoingType order. All state is static and shared across calls,
 * and the delayed tasks run through mainHandler on the main looper.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import app.solmeren.OngoingService;
import app.solmeren.R;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.enums.EnumEntries;
import kotlin.text.StringsKt;

public abstract class OngoingNotifier {
    /**
     * The running service, or null; stopOngoing clears it only when the stopping service is this
     * same instance.
     */
    public static OngoingService ongoingService;
    /**
     * Set while a start request is in flight, so later refreshes do not send a second start; it is
     * reset if the start throws.
     */
    public static boolean starting;
    public static boolean screenOn;
    /**
     * SystemClock.elapsedRealtime of the last post, used by postNotification to keep posts at
     * least 1000 ms apart.
     */
    public static long lastNotifyElapsed;
    /**
     * True while a delayed notifyTask is queued, so at most one is pending; stopOngoing clears it.
     */
    public static boolean notifyScheduled;
    public static boolean roomWakeScheduled;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An empty map means nothing to show, which leads refreshOngoing to schedule stopTask.
     */
    public static final EnumMap itemsByType = new EnumMap(OngoingType.class);
    public static final MainTask stopTask = new MainTask((byte) 3);

    public static final MainTask notifyTask = new MainTask((byte) 4);

    public static final WakeTask roomWakeTask = new WakeTask((byte) 1);

    public static void refreshOngoing() {
        // A room that is out of sight gets its page woken up periodically
        boolean wantsWake = itemsByType.containsKey(OngoingType.ROOM) && !screenOn;
        // Reschedules only when the wanted state flips, so repeated refreshes do not keep pushing
        // the first wake-up back.
        if (wantsWake != roomWakeScheduled) {
            roomWakeScheduled = wantsWake;
            // Removing before posting keeps at most one wake task pending.
            mainHandler.removeCallbacks(roomWakeTask);
            if (wantsWake) {
                mainHandler.postDelayed(roomWakeTask, 20000L);
            }

            Log.i("Solmeren", wantsWake ? "room: page woken every 20 s while out of sight" : "room: wake-ups off");
        }

        OngoingService service = ongoingService;
        // Any registered item cancels a pending stop, so a brief gap between items does not tear
        // the service down.
        if (!itemsByType.isEmpty()) {
            mainHandler.removeCallbacks(stopTask);
        }

        // With no items and a running service, the stop waits 5 s as a grace period; with no
        // service there is nothing to stop.
        if (itemsByType.isEmpty()) {
            if (service != null) {
                mainHandler.removeCallbacks(stopTask);
                mainHandler.postDelayed(stopTask, 5000L);
            }
            return;
        }

        // A running service only needs its notification refreshed; with none and no start pending,
        // the code below decides whether to start one.
        if (service != null) {
            postNotification();
        } else if (!starting) {
            boolean visible = screenOn;
            // The stored value is a wall-clock time in ms. A value within the last 86,400,000 ms
            // (24 h) counts as recent; for example, one stored 2 hours earlier gives spentRecently
            // true, and 0 (missing) gives false.
            long spentAt = AppUtils2.getApp().getSharedPreferences("solmeren-ongoing", Context.MODE_PRIVATE).getLong("spent-at", 0L);
            boolean spentRecently;
            if (spentAt > 0L && System.currentTimeMillis() - spentAt < DateUtils.DAY_IN_MILLIS) {
                spentRecently = true;
            } else {
                spentRecently = false;
            }

            boolean bridgeActive = PlaybackBridge.state.isActive();

            // Reads as visible || (!spentRecently && bridgeActive): the service always starts with
            // the screen on, and with it off only while the bridge is active and no spent-at falls
            // within the last 24 h.
            if (visible || !spentRecently && bridgeActive) {
                starting = true;

                try {
                    Context context = AppUtils2.getApp();
                    Intent intent = new Intent(AppUtils2.getApp(), OngoingService.class);
                    // From API 26 the start goes through the foreground-service helper; older
                    // versions use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        UpdateNotifier.startForegroundServiceCompat(context, intent);
                    } else {
                        context.startService(intent);
                    }

                    Log.i("Solmeren", "ongoing: starting for " + itemsByType.keySet());
                } catch (Exception e) {
                    starting = false;
                    Log.w("Solmeren", "ongoing: not started now (" + e.getClass().getSimpleName() + "); waits for the screen");
                }
            }
        }
    }

    public static void postNotification() {
        if (ongoingService != null) {
            // Example: a post 300 ms ago gives sinceLast 300, so notifyTask is queued for 700 ms;
            // further calls in that window do nothing because notifyScheduled is set.
            long sinceLast = SystemClock.elapsedRealtime() - lastNotifyElapsed;
            if (sinceLast < 1000L) {
                if (!notifyScheduled) {
                    notifyScheduled = true;
                    mainHandler.postDelayed(notifyTask, 1000L - sinceLast);
                }

            } else {
                // The time is taken before building, so a post that throws still counts toward the
                // one-second limit.
                lastNotifyElapsed = SystemClock.elapsedRealtime();

                try {
                    // The fixed id 4001 makes each post replace the previous notification instead
                    // of adding a new one.
                    AppUtils2.getApp().getSystemService(NotificationManager.class).notify(4001, buildNotification(firstPresentEntry(itemsByType)));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * A null entry falls back to the SONGS type and an empty item with percent -1. Ordinals 2
     * and 3 select their own channel, name and route, ordinals 0 and 1 share the downloading
     * channel, and any higher ordinal throws NoWhenBranchMatchedException.
     */
    public static Notification buildNotification(Pair entry) {
        OngoingType type;
        if (entry != null) {
            type = (OngoingType) entry.getFirst();
        } else {
            type = null;
        }

        if (type == null) {
            type = OngoingType.SONGS;
        }

        OngoingItem item = null;
        if (entry != null) {
            item = (OngoingItem) entry.getSecond();
        }

        if (item == null) {
            item = new OngoingItem(-1, "", "");
        }

        String text = item.text;
        boolean isRoom = Objects.equals(type, OngoingType.ROOM);
        boolean isDevice = Objects.equals(type, OngoingType.DEVICE);
        String channelId;
        switch (type.ordinal()) {
            case 2:
                channelId = "room";
                break;
            case 3:
                channelId = "devices";
                break;
            default:
                channelId = "downloading";
        }

        String channelName;
        switch (type.ordinal()) {
            case 2:
                channelName = Preconditions.resourceString(R.string.room_channel, "roomChannel");
                break;
            case 3:
                channelName = Preconditions.resourceString(R.string.devices_channel, "devicesChannel");
                break;
            default:
                channelName = Preconditions.resourceString(R.string.downloads_channel, "downloadsChannel");
        }

        UpdateNotifier.createChannel(2, channelId, channelName);
        String dest;
        switch (type.ordinal()) {
            case 0:
                dest = "update";
                break;
            case 1:
                dest = "/downloads";
                break;
            case 2:
                dest = "notify:room";
                break;
            case 3:
                dest = "open";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        NotificationBuilder nb = new NotificationBuilder(AppUtils2.getApp(), channelId);
        nb.notification.icon = R.drawable.ic_stat_solmeren;
        nb.color = -14756000;
        String title = StringsKt.take(item.title, 200);
        // A title that is empty after truncation to 200 characters is replaced by the app name, so
        // the notification always has a title.
        if (title.length() == 0) {
            title = AppUtils2.getApp().getString(R.string.app_name);
        }
        nb.contentTitle = NotificationBuilder.limitText(title);

        if (text.length() > 0) {
            nb.contentText = NotificationBuilder.limitText(StringsKt.take(text, 300));
        }

        // A percent of 0 or more gives a determinate bar out of 100. A negative percent gives an
        // indeterminate bar, except for room and device items, which show no bar.
        if (item.percent >= 0) {
            nb.progressMax = 100;
            nb.progress = item.percent;
            nb.indeterminate = false;
        } else if (!isRoom && !isDevice) {
            nb.progressMax = 0;
            nb.progress = 0;
            nb.indeterminate = true;
        }

        // The last argument, ordinal + 80, gives each type its own value, 80 to 83 for ordinals 0
        // to 3.
        nb.contentIntent = AppUtils2.createRoutePendingIntent(AppUtils2.getApp(), dest, type.ordinal() + 80);
        nb.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        nb.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        nb.localOnly = true;
        nb.showTimestamp = false;
        nb.priority = Notification.PRIORITY_LOW;
        // Room and device items are categorized as services, and every other type as progress.
        nb.category = isRoom || isDevice ? "service" : "progress";
        return nb.build();
    }

    /**
     * Walks OngoingType.allEntries in order and returns the first key with a non-null item, paired
     * with that item in a Pair, or null when the map holds none. For example, if both ROOM
     * and DEVICE are present, whichever comes first in allEntries wins.
     */
    public static Pair firstPresentEntry(EnumMap map) {
        EnumEntries entries = OngoingType.allEntries;
        Iterator iterator = entries.iterator();
        Pair found = null;

        while (iterator.hasNext()) {
            OngoingType key = (OngoingType) iterator.next();
            // Reset on each pass so that, once the loop runs out, found is null.
            found = null;
            OngoingItem item = (OngoingItem) map.get(key);
            if (item != null) {
                found = new Pair(key, item);
            }

            if (found != null) {
                return found;
            }
        }

        return found;
    }

    /**
     * A missing or empty title moves the text into the title slot and leaves the text empty.
     * Percent defaults to -1 when absent, stays -1 when NaN or negative, and otherwise is
     * truncated toward zero and clamped to 0..100. For example, 57.9 gives 57 and 150 gives 100.
     */
    public static OngoingItem parseProgress(JSONObject object) {
        String text = object.optString("text");
        String title = object.optString("title");
        double percentValue = object.optDouble("percent", -1.0);
        int percent;
        if (!Double.isNaN(percentValue) && !(percentValue < 0.0D)) {
            percent = AppUtils2.clampInt((int) percentValue, 0, 100);
        } else {
            percent = -1;
        }

        OngoingItem item;
        if (title.length() == 0) {
            item = new OngoingItem(percent, text, "");
        } else {
            item = new OngoingItem(percent, title, text);
        }

        return item;
    }

    public static void stopOngoing(OngoingService service) {
        // The identity check keeps an older service instance that stops late from clearing the
        // reference to a newer one.
        if (ongoingService == service) {
            ongoingService = null;
        }

        // Pending notify and stop tasks are dropped, and notifyScheduled is cleared, so the next
        // service starts with no queued work.
        mainHandler.removeCallbacks(notifyTask);
        mainHandler.removeCallbacks(stopTask);
        notifyScheduled = false;
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf();
        Log.i("Solmeren", "ongoing: stopped");
    }
}
