/*
 * JavaScript bridge exposed to a WebView page. call() runs synchronous commands and returns their
 * result as JSON literal text. callAsync() starts commands whose result arrives later through
 * sendReply, which injects a script invoking the page's reply hook with the call id. Most commands
 * that touch the UI, notifications or services post a task to the main-looper handler, since
 * interface methods run off the main thread. pendingLink and pendingRoute are one-shot slots that
 * other code fills and the take commands read and clear.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.NotificationManagerCompat;

import app.solmeren.SolmerenApp;
import app.solmeren.R;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebAppBridge {
    /**
     * Holds a link for the page to collect once through android_take_link; volatile so a write
     * made on another thread is seen by the bridge thread.
     */
    public static volatile String pendingLink = null;
    /**
     * Holds a route that android_take_route returns and clears in the same way as pendingLink.
     */
    public static volatile String pendingRoute = null;

    public static final WebAppBridge INSTANCE = new WebAppBridge();

    /**
     * Handler bound to the main looper; commands post their UI-side work here rather than running
     * it on the bridge thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * value is inserted into the script unquoted, so it must already be a JavaScript literal such
     * as null, true or a quoted string. The && guard means nothing runs if the page has not
     * defined the reply hook.
     */
    public static void sendReply(String callId, String value) {
        Handler handler = WebViewManager.mainHandler;
        WebViewManager.postWebAction("window.__solmerenAndroidReply && window.__solmerenAndroidReply(" + JSONObject.quote(callId) + ", " + value + ")", null);
    }

    /**
     * Every branch yields JSON literal text: "null", "true" or "false", a quoted string, or object
     * text. name and argsJson must be non-null, because the getClass calls throw on null.
     */
    @JavascriptInterface
    public final String call(String name, String argsJson) {
        String answer;
        name.getClass();
        argsJson.getClass();
        JSONArray args;
        // Malformed argument text falls back to an empty array. The opt getters then return their
        // defaults: "" for optString, false for optBoolean and 0 for optInt.
        try {
            args = new JSONArray(argsJson);
        } catch (Exception e) {
            args = new JSONArray();
        }
        try {
            // The switch uses the name's hash and then confirms with equals, because different
            // strings can share a hash. A name that matches a hash but not the string, or an
            // unknown name, returns "null".
            switch (name.hashCode()) {
                case -2048776724:
                    if (name.equals("android_listen_widget")) {
                        // Fire-and-forget: the task is only posted, and the page gets "null"
                        // before it runs.
                        mainHandler.post(new MainTask((byte) 12));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1796940153:
                    if (name.equals("android_widget_picks")) {
                        // A missing or non-array first argument becomes an empty array, so
                        // parsePicks always receives an array.
                        JSONArray picks = args.optJSONArray(0);
                        if (picks == null) {
                            picks = new JSONArray();
                        }
                        // The parsed list and the raw array are both handed to the posted task.
                        List pickList = WidgetPicksLoader.parsePicks(picks);
                        WidgetPicksLoader.mainHandler.post(new Task(pickList, picks, (byte) 15));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1760576984:
                    if (name.equals("android_keep_screen_on")) {
                        // A missing argument reads as false.
                        mainHandler.post(new FlagTask(args.optBoolean(0), (byte) 2));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1715829458:
                    // Runs on the bridge thread rather than being posted. Its three string
                    // arguments default to "" when absent, and the saver's result is returned as
                    // its string form.
                    if (name.equals("android_save_file")) {
                        String first = args.optString(0);
                        first.getClass();
                        String second = args.optString(1);
                        second.getClass();
                        String third = args.optString(2);
                        third.getClass();
                        answer = String.valueOf(DownloadSaver.saveIfRoomFile(first, second, third));
                        break;
                    }
                    answer = "null";
                    break;
                case -1704502509:
                    if (name.equals("android_update_progress")) {
                        JSONObject progress = args.optJSONObject(0);
                        // A missing progress object posts a null item under the UPDATE key. Both
                        // the ongoing notifier and ProgressState get the same progress
                        // object.
                        OngoingNotifier.mainHandler.post(new Task(progress != null ? OngoingNotifier.parseProgress(progress) : null, OngoingType.UPDATE, (byte) 12));
                        ProgressState.mainHandler.post(new ValueTask(progress, (byte) 2));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1431190549:
                    if (name.equals("android_notify_state")) {
                        // The answer is "on" only if notifications are both permitted and enabled,
                        // and "ask" otherwise. For example, on SDK 32 with notifications turned
                        // off in settings, the permission step is skipped and
                        // areNotificationsEnabled returns false, giving "ask".
                        boolean enabled = true;
                        // The POST_NOTIFICATIONS runtime permission exists only from SDK 33, so
                        // older levels skip this check.
                        if (Build.VERSION.SDK_INT >= 33) {
                            // Any result other than 0, which is PERMISSION_GRANTED, counts as not
                            // permitted.
                            if (AppUtils2.getApp().checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                                enabled = false;
                            }
                        }
                        // The manager is only asked when the permission check passed.
                        if (enabled) {
                            SolmerenApp app = AppUtils2.getApp();
                            enabled = NotificationManagerCompat.from(app).areNotificationsEnabled();
                        }
                        if (enabled) {
                            answer = JSONObject.quote("on");
                            break;
                        } else {
                            answer = JSONObject.quote("ask");
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case -1422963773:
                    if (name.equals("android_page_ready")) {
                        mainHandler.post(new MainTask((byte) 13));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1397931361:
                    if (name.equals("clipboard_read")) {
                        Object clipboardService = AppUtils2.getApp().getSystemService("clipboard");
                        clipboardService.getClass();
                        ClipData primaryClip = ((ClipboardManager) clipboardService).getPrimaryClip();
                        String clipText = "";
                        // Only the first clip item is read and coerced to text. An empty or
                        // missing clip, or text that coerces to null, returns the quoted empty
                        // string, so the page always receives a string.
                        if (primaryClip != null && primaryClip.getItemCount() != 0) {
                            CharSequence coerceToText = primaryClip.getItemAt(0).coerceToText(AppUtils2.getApp());
                            if (coerceToText != null) {
                                String text = coerceToText.toString();
                                if (text != null) {
                                    clipText = text;
                                }
                            }
                            answer = JSONObject.quote(clipText);
                            break;
                        } else {
                            answer = JSONObject.quote(clipText);
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case -1355205800:
                    if (name.equals("android_owner_changed")) {
                        HoldState.reportHold();
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -1074556646:
                    if (name.equals("android_wallpaper_colours")) {
                        answer = SystemColorPalette.buildSystemColorsJson();
                        break;
                    }
                    answer = "null";
                    break;
                case -1069268210:
                    if (name.equals("app_set_theme")) {
                        mainHandler.post(new BridgeTask(args.optString(0), (byte) 12));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -994454559:
                    if (name.equals("android_room_reply_sent")) {
                        RoomNotifier roomNotifier = RoomNotifier.INSTANCE;
                        String sentKey = args.optString(0);
                        sentKey.getClass();
                        roomNotifier.clearRoomReply(sentKey);
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -991711061:
                    if (name.equals("android_room")) {
                        // A room object becomes an item with -1 and its title and text, and
                        // missing keys give "". No object posts a null item under the ROOM key.
                        JSONObject room = args.optJSONObject(0);
                        OngoingType roomKey = OngoingType.ROOM;
                        OngoingItem roomItem = null;
                        if (room != null) {
                            String title = room.optString("title");
                            title.getClass();
                            String text = room.optString("text");
                            text.getClass();
                            roomItem = new OngoingItem(-1, title, text);
                        }
                        OngoingNotifier.mainHandler.post(new Task(roomItem, roomKey, (byte) 12));
                        // Without a room object the room chat is also cleared, after the task has
                        // been posted.
                        if (room == null) {
                            RoomNotifier.INSTANCE.clearRoomChat();
                        }
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -686479385:
                    if (name.equals("android_is_tv")) {
                        answer = String.valueOf(((Boolean) SystemColorPalette.isTv.getValue()).booleanValue());
                        break;
                    }
                    answer = "null";
                    break;
                case -586843365:
                    if (name.equals("android_downloads")) {
                        JSONObject downloads = args.optJSONObject(0);
                        // Downloads count as active only when the active count is above 0. For
                        // example, {"active":2} posts a parsed SONGS item and a true flag, while
                        // {"active":0} or no object posts a null item and a false flag.
                        boolean active = downloads != null && downloads.optInt("active") > 0;
                        OngoingType songsKey = OngoingType.SONGS;
                        OngoingItem songsItem = null;
                        if (downloads != null && downloads.optInt("active") > 0) {
                            songsItem = OngoingNotifier.parseProgress(downloads);
                        }
                        OngoingNotifier.mainHandler.post(new Task(songsItem, songsKey, (byte) 12));
                        ProgressState.mainHandler.post(new FlagTask(active, (byte) 0));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -544418467:
                    if (name.equals("android_share_text")) {
                        mainHandler.post(new BridgeTask(args.optString(0), (byte) 10));
                        // Returns "true" as soon as the task is posted, not after sharing
                        // completes.
                        answer = "true";
                        break;
                    }
                    answer = "null";
                    break;
                case -400743710:
                    if (name.equals("android_take_link")) {
                        // Read and clear: a second call returns "null" until pendingLink is set
                        // again.
                        String link = pendingLink;
                        pendingLink = null;
                        if (link == null) {
                            answer = "null";
                            break;
                        } else {
                            answer = JSONObject.quote(link);
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case -356540818:
                    if (name.equals("win_state")) {
                        // Always returns the object text {"platform":"android"}.
                        answer = new JSONObject().put("platform", "android").toString();
                        break;
                    }
                    answer = "null";
                    break;
                case -340769143:
                    if (name.equals("android_notify_settings")) {
                        mainHandler.post(new MainTask((byte) 10));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -308688499:
                    // Stream 3 is STREAM_MUSIC. The requested level is clamped to 0..max; for
                    // example, 40 with a maximum of 15 sets 15, and -3 sets 0.
                    if (name.equals("android_volume_set")) {
                        int volume = args.optInt(0);
                        Object audioService = AppUtils2.getApp().getSystemService("audio");
                        audioService.getClass();
                        AudioManager audioManager = (AudioManager) audioService;
                        // Devices with a fixed volume are left alone, and the call still returns
                        // "null".
                        if (!audioManager.isVolumeFixed()) {
                            int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                            try {
                                // Flag 0 requests no volume UI. Any failure to set the volume is
                                // ignored.
                                audioManager.setStreamVolume(3, AppUtils2.clampInt(volume, 0, streamMaxVolume), 0);
                            } catch (Throwable ignored) {
                            }
                        }
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -296471812:
                    if (name.equals("android_volume_state")) {
                        answer = VolumeBridge.stateJson();
                        break;
                    }
                    answer = "null";
                    break;
                case -293326022:
                    if (name.equals("android_volume_watch")) {
                        mainHandler.post(new FlagTask(args.optBoolean(0), (byte) 1));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case -155972111:
                    if (name.equals("app_restart")) {
                        mainHandler.post(new MainTask((byte) 17));
                        answer = "true";
                        break;
                    }
                    answer = "null";
                    break;
                case 73762508:
                    if (name.equals("taskbar_playback")) {
                        JSONObject playback = args.optJSONObject(0);
                        if (playback != null) {
                            PlaybackBridge.updateFromJson(playback);
                        }
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 92166435:
                    if (name.equals("android_bars_over")) {
                        mainHandler.post(new BridgeTask(args.optString(0), (byte) 11));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 149229159:
                    if (name.equals("android_haptic")) {
                        mainHandler.post(new BridgeTask(args.optString(0), (byte) 3));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 208305745:
                    if (name.equals("shell_open_external")) {
                        String url = args.optString(0);
                        url.getClass();
                        if (!StringUtils.startsWith(url, "https://") && !StringUtils.startsWith(url, "http://")) {
                            answer = "false";
                            break;
                        } else {
                            mainHandler.post(new BridgeTask(url, (byte) 2));
                            answer = "true";
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case 292953899:
                    if (name.equals("android_share_image")) {
                        // Both string arguments default to "" when missing. "true" means only that
                        // the task was posted.
                        mainHandler.post(new ShareOrInstallTask(args.optString(0), args.optString(1), (byte) 0));
                        answer = "true";
                        break;
                    }
                    answer = "null";
                    break;
                case 364268916:
                    if (name.equals("android_room_replies")) {
                        PendingReplies replyStore = (PendingReplies) RoomNotifier.store.getValue();
                        List replies;
                        // The snapshot is taken while holding the store's monitor, and the
                        // returned list is serialized after the lock is released.
                        synchronized (replyStore) {
                            replies = replyStore.snapshot();
                        }
                        answer = AppUtils.toJsonString(replies);
                        break;
                    }
                    answer = "null";
                    break;
                case 438712103:
                    if (name.equals("android_update_clear")) {
                        mainHandler.post(new MainTask((byte) 9));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 441587804:
                    if (name.equals("android_update_found")) {
                        mainHandler.post(new BridgeTask(args.optString(0), (byte) 13));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 457284483:
                    if (name.equals("android_update_words")) {
                        JSONObject words = args.optJSONObject(0);
                        if (words != null) {
                            try {
                                // The words are written to update-words.json and then cached,
                                // together with the file's modified time. Any failure in these
                                // steps is swallowed, which leaves the earlier cache as it was.
                                AppUtils.writeFileText(new File(AppUtils2.getApp().getFilesDir(), "update-words.json"), words.toString());
                                Preconditions.updateWords = words;
                                Preconditions.updateWordsModified = new File(AppUtils2.getApp().getFilesDir(), "update-words.json").lastModified();
                            } catch (Throwable ignored) {
                            }
                        }
                        // The task is posted even when no words object arrived or the write
                        // failed.
                        mainHandler.post(new MainTask((byte) 8));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 466041916:
                    if (name.equals("android_screen")) {
                        // The cached text is returned unquoted, so it must already be JSON. An
                        // empty cache returns "null".
                        if (SystemColorPalette.cache.length() != 0) {
                            String screen = SystemColorPalette.cache.toString();
                            screen.getClass();
                            answer = screen;
                            break;
                        } else {
                            answer = "null";
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case 467573857:
                    if (name.equals("android_take_route")) {
                        // One-shot like android_take_link: the route is cleared as it is read.
                        String route = pendingRoute;
                        pendingRoute = null;
                        if (route == null) {
                            answer = "null";
                            break;
                        } else {
                            answer = JSONObject.quote(route);
                            break;
                        }
                    }
                    answer = "null";
                    break;
                case 1060581107:
                    if (name.equals("android_mic_listening")) {
                        // Set directly on the bridge thread rather than posted; a missing argument
                        // reads as false.
                        AppUtils2.ready = args.optBoolean(0);
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1167756717:
                    if (name.equals("app_quit")) {
                        mainHandler.post(new MainTask((byte) 16));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1196295965:
                    if (name.equals("android_install_state")) {
                        answer = UpdateInstaller.getPermissionStatus();
                        break;
                    }
                    answer = "null";
                    break;
                case 1553836529:
                    if (name.equals("android_devices_ready")) {
                        JSONObject devices = args.optJSONObject(0);
                        boolean devicesOn = devices != null && devices.optBoolean("on");
                        OngoingType deviceKey = OngoingType.DEVICE;
                        OngoingItem deviceItem = null;
                        // With "on" true, an item carries the localized devices-ready text and an
                        // empty body. Otherwise a null item is posted for the DEVICE key.
                        if (devicesOn) {
                            deviceItem = new OngoingItem(-1, Preconditions.localizedString(R.string.devices_ready, "devicesReady"), "");
                        }
                        OngoingNotifier.mainHandler.post(new Task(deviceItem, deviceKey, (byte) 12));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1730849350:
                    if (name.equals("android_room_reply_failed")) {
                        RoomNotifier failureNotifier = RoomNotifier.INSTANCE;
                        String failedKey = args.optString(0);
                        failedKey.getClass();
                        failureNotifier.showReplyFailure(failedKey);
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1760947913:
                    if (name.equals("android_mic_state")) {
                        answer = JSONObject.quote(AppUtils2.getMicPermissionState());
                        break;
                    }
                    answer = "null";
                    break;
                case 1785251563:
                    if (name.equals("android_mic_settings")) {
                        mainHandler.post(new MainTask((byte) 11));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1802780319:
                    if (name.equals("android_can_go_back")) {
                        // Unlike the other flags, a missing argument defaults to true here.
                        mainHandler.post(new FlagTask(args.optBoolean(0, true), (byte) 3));
                        answer = "null";
                        break;
                    }
                    answer = "null";
                    break;
                case 1867485409:
                    if (name.equals("android_notify_message")) {
                        RoomNotifier pushNotifier = RoomNotifier.INSTANCE;
                        JSONObject message = args.optJSONObject(0);
                        // A missing message becomes an empty object, so handlePush always receives
                        // one.
                        if (message == null) {
                            message = new JSONObject();
                        }
                        answer = String.valueOf(pushNotifier.handlePush(message));
                        break;
                    }
                    answer = "null";
                    break;
                case 2014444863:
                    if (name.equals("android_listen_offers")) {
                        answer = Preconditions.listenOffersJson();
                        break;
                    }
                    answer = "null";
                    break;
                default:
                    answer = "null";
                    break;
            }
            // Guards against a null result before it is returned.
            answer.getClass();
            return answer;
        } catch (Exception e) {
            // Any exception from a command, including a JSON error from put, is logged with the
            // command name, and the page receives "null".
            Log.w("Solmeren", "the interface's " + name + " failed", e);
            return "null";
        }
    }

    /**
     * Known commands post a task that carries callId, so their result can be sent later through
     * sendReply. Names that are not recognized are answered straight away with null for the same
     * id. All three arguments must be non-null.
     */
    @JavascriptInterface
    public final void callAsync(String callId, String name, String argsJson) {
        callId.getClass();
        name.getClass();
        argsJson.getClass();
        JSONArray args;
        // Malformed argument text becomes an empty array, as in call().
        try {
            args = new JSONArray(argsJson);
        } catch (Exception e) {
            args = new JSONArray();
        }
        // As in call(), the hash only chooses a case and equals confirms the name; a mismatch
        // breaks out to the immediate null reply.
        switch (name.hashCode()) {
            case 78940243:
                if (name.equals("android_notify_ask")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 6));
                    return;
                }
                break;
            case 690082481:
                if (name.equals("android_mic_ask")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 8));
                    return;
                }
                break;
            case 867766997:
                if (name.equals("account_sign_in")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 4));
                    return;
                }
                break;
            case 967436747:
                if (name.equals("app_install_update")) {
                    // The first argument, or "" when absent, travels with the call id so the
                    // install task can reply to this call.
                    String apkPath = args.optString(0);
                    mainHandler.post(new ShareOrInstallTask(apkPath, callId, (byte) 1));
                    return;
                }
                break;
            case 1136577554:
                if (name.equals("account_clear_session")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 5));
                    return;
                }
                break;
            case 1179444693:
                if (name.equals("android_install_allow")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 7));
                    return;
                }
                break;
            case 1226827862:
                if (name.equals("android_listen_tile")) {
                    mainHandler.post(new BridgeTask(callId, (byte) 9));
                    return;
                }
                break;
        }
        // Reached only for names with no matching case, so the page still receives a reply for
        // this id.
        sendReply(callId, "null");
    }
}
