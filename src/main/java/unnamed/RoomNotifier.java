/*
 * Turns pushed JSON messages into notifications. A message goes either into a standalone
 * notification keyed by its cleaned tag, or into one room conversation notification under a fixed
 * tag and id. handlePush checks the payload and the posting permission. On the room path it
 * updates the static history, roomId, roomName and userName while holding the instance lock, then
 * reposts the conversation through postRoomNotification, which reads that same static state.
 * showReplyFailure and clearRoomReply act only after the pending-reply store consumes the title,
 * and clearRoomChat resets the conversation. buildReplyEvent turns a reply into a script string
 * for a page.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.graphics.drawable.IconCompat;

import app.solmeren.SolmerenApp;
import app.solmeren.R;
import app.solmeren.RoomReply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;

import org.json.JSONObject;

import androidx.core.app.NotificationManagerCompat;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Posts Solmeren's message notifications and keeps the room conversation
 * (tag "room-chat", id 3000) in the shade, with an inline reply action.
 */
public final class RoomNotifier {

    /**
     * The instance methods lock on this object while they change the shared static state. The
     * static helpers addToHistory and postRoomNotification take no lock of their own.
     */
    public static final RoomNotifier INSTANCE = new RoomNotifier();

    private static final String CHANNEL = "messages";
    /**
     * Together with ROOM_ID this tag identifies the conversation. isRoomNotificationActive matches
     * on both, and clearRoomChat cancels by both. Standalone posts reuse the same id under their
     * own tag, so they sit beside it.
     */
    private static final String TAG = "room-chat";
    private static final int ROOM_ID = 3000;
    /**
     * Used as the standalone tag when a failed reply cannot be shown in the conversation. It
     * passes the tag cleaning in postMessageNotification unchanged.
     */
    private static final String REPLY_NOTIFY_TAG = "room-reply";
    private static final int ACCENT = -14756000;

    // Most messages kept for and shown in the room notification.
    private static final int MAX_HISTORY = 12;

    // Room messages shown in the room notification, newest last.
    public static final ArrayDeque<RoomMessage> history = new ArrayDeque<>();

    // Id of the room the history belongs to.
    public static String roomId = "";
    // Conversation title; empty falls back to a default.
    public static String roomName = "";

    // Name of the local user; empty falls back to a default.
    public static String userName = "";

    // Tracks replies that are still waiting to be confirmed.
    public static final Lazy store = LazyKt.lazy(new ByteFactory((byte) 3));

    /** Reports a reply that could not be sent: in the room notification while it is shown, else on its own. */
    public final void showReplyFailure(String title) throws IOException {
        synchronized (this) {
        // Returns without doing anything when the store's consumePending reports false for this
        // title.
        if (!((PendingReplies) store.getValue()).consumePending(title)) return;
        String inboxFrom = Localizer.string(R.string.reply_failed, "replyFailed");
        // The filter removes entries first. The emptiness check below then sees only what is left.
        CollectionsKt.removeAll(history, new EntryFilter((byte) 3));
        if (!history.isEmpty()) {
            // The failure line is added to the conversation only when history remains and the room
            // notification is still shown. Otherwise it falls through to a standalone
            // notification.
            if (isRoomNotificationActive()) {
            SolmerenApp app = SolmerenApp.instance;
            String roomLabel = AppUtils2.getApp().getString(R.string.app_name);
            // Because own is false, the entry is shown under the app name as another sender. Its
            // empty id keeps it from being chosen as the message a reply answers.
            addToHistory(new RoomMessage("", roomLabel, "solmeren", inboxFrom, System.currentTimeMillis(), false));
            // Passing false sets only-alert-once, so updating a notification that is already shown
            // makes no new sound.
            postRoomNotification(false);
            return;
            }
        }
        SolmerenApp app = SolmerenApp.instance;
        String inboxLabel = AppUtils2.getApp().getString(R.string.app_name);
        postMessageNotification(inboxLabel, inboxFrom, REPLY_NOTIFY_TAG);
        }
    }

    /** A confirmed reply is dropped from the history and the shown conversation is refreshed. */
    public final void clearRoomReply(String title) {
        synchronized (this) {
        if (!((PendingReplies) store.getValue()).consumePending(title)) return;
        // The notification is reposted only when something was removed and it is still shown, so a
        // dismissed conversation is not brought back.
        if (CollectionsKt.removeAll(history, new EntryFilter((byte) 4))) {
            if (isRoomNotificationActive()) postRoomNotification(false);
        }
        }
    }

    /** Clears the room conversation and removes its notification. */
    public final void clearRoomChat() {
        synchronized (this) {
        history.clear();
        // Only the room id is reset. roomName and userName keep their last values for the next
        // conversation.
        roomId = "";
        try {
            Object service = SolmerenApp.instance;
            NotificationManager nm = AppUtils2.getApp().getSystemService(NotificationManager.class);
            // Any failure to cancel is ignored, so the state is cleared either way.
            nm.cancel(TAG, ROOM_ID);
        } catch (Throwable ignore) {}
        }
    }

    /** Handles one pushed message. Returns true only when a notification was posted. */
    public final boolean handlePush(JSONObject pendingIntent) throws IOException {
        // The payload's "title" goes into res and its "text" into title. When both are empty,
        // nothing is posted and false is returned.
        String res = pendingIntent.optString("title");
        String title = pendingIntent.optString("text");
        String tag = pendingIntent.optString("tag");
        boolean fcmError = res.length() == 0 && title.length() == 0;
        if (fcmError) return false;

        // Posting needs the runtime grant (API 33+) and notifications enabled for the app.
        boolean gratitude = true;
        // On API 33 and later, posting needs the POST_NOTIFICATIONS runtime grant. Without it the
        // method returns false.
        if (Build.VERSION.SDK_INT >= 33) {
            Object dlg = SolmerenApp.instance;
            if (AppUtils2.getApp().checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                gratitude = false;
            }
        }

        if (gratitude) {
            Object dialog = SolmerenApp.instance;
            gratitude = NotificationManagerCompat.from(AppUtils2.getApp()).areNotificationsEnabled();
        }
        if (!gratitude) return false;

        String dialog = pendingIntent.optString("id");

        // The room path needs a non-empty id, a tag starting with "room" and non-empty text. For
        // example, tag "room-7", id "m1" and text "hi" go to the room path, while tag "dm" posts
        // standalone.
        boolean roomRelevantNotify = dialog.length() > 0 && tag.startsWith("room") && title.length() > 0;
        if (!roomRelevantNotify) {
            return postMessageNotification(res, title, tag);
        }
        String banner = pendingIntent.optString("from");
        // The sender falls back from "from" to the payload title, and the sender key falls back to
        // that name. If only title "Ann" is sent, both become "Ann".
        if (banner.length() == 0) banner = res;
        String status = pendingIntent.optString("fromId");
        if (status.length() == 0) status = banner;
        Long toastIntent = pendingIntent.optLong("at");
        // optLong gives 0 for a missing or non-numeric "at". Any value of 0 or below falls back to
        // the current time.
        if (toastIntent <= 0) toastIntent = null;
        Long erverId = toastIntent;
        long error16 = erverId != null ? erverId : System.currentTimeMillis();
        // Pushed messages are always stored with own set to false.
        RoomMessage toastTitle = new RoomMessage(dialog, banner, status, title, error16, false);

        boolean toastRes;
        synchronized (this) {
        String error = pendingIntent.optString("roomId");
        // History is kept only while the room notification is still shown. It is dropped when a
        // different, non-empty room id arrives. For example, with "a" shown, a push for "b" clears
        // it, and a push with an empty room id keeps it.
        if (isRoomNotificationActive()) {
            // A message from another room replaces the shown conversation.
            if (roomId.length() > 0 && error.length() > 0 && !roomId.equals(error)) {
                history.clear();
            }
        } else {
            history.clear();
        }

        // The room id is always overwritten, even with an empty string.
        roomId = error;
        String tmp = pendingIntent.optString("room");
        // Empty "room" or "me" values leave the earlier names in place.
        if (tmp.length() > 0) roomName = tmp;
        tmp = pendingIntent.optString("me");
        if (tmp.length() > 0) userName = tmp;

        addToHistory(toastTitle);
        // Passing true lets this post alert even if the notification is already shown.
        toastRes = postRoomNotification(true);
        }
        return toastRes;
    }

    /**
     * Appends the message, then drops the oldest entries while the count is over MAX_HISTORY. For
     * example, 12 entries plus a new one makes 13, and one removeFirst brings it back to 12.
     */
    public static void addToHistory(RoomMessage title) {
        history.addLast(title);

        while (history.size() > MAX_HISTORY) {
            history.removeFirst();
        }
    }

    /** Posts a standalone message notification keyed by {@code tag}. Returns whether it was posted. */
    public static boolean postMessageNotification(String title, String text, String tag) throws IOException {
        SolmerenApp app = SolmerenApp.instance;
        Context context = AppUtils2.getApp();
        // Keep only characters that are safe in a notification tag and route.
        StringBuilder safeTag = new StringBuilder();
        // Only letters, digits, '-' and '_' are kept. For example, "room/chat #1" becomes
        // "roomchat1".
        int length = tag.length();
        for (int i = 0; i < length; i++) {
            char c = tag.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
                safeTag.append(c);
            }
        }
        String key = StringsKt.take(safeTag.toString(), 40);
        // The hash is masked to 15 non-negative bits and then reduced mod 1000, giving 0 to 999.
        // For key "a" (hash 97), the request code becomes 97 + 60 = 157.
        int slot = (key.hashCode() & 0x7fff) % 1000;
        // The channel is created on every post, before the builder uses it.
        UpdateNotifier.createChannel(NotificationManager.IMPORTANCE_DEFAULT, CHANNEL, Localizer.string(R.string.messages_channel, "messagesChannel"));
        NotificationBuilder builder = new NotificationBuilder(context, CHANNEL);
        builder.notification.icon = R.drawable.ic_stat_solmeren;
        builder.color = ACCENT;
        builder.contentTitle = NotificationBuilder.limitText(StringsKt.take(title, 200));
        builder.contentText = NotificationBuilder.limitText(StringsKt.take(text, 500));
        LongTextStyle style = new LongTextStyle();
        style.text = NotificationBuilder.limitText(StringsKt.take(text, 500));
        builder.setStyle(style);
        builder.contentIntent = AppUtils2.createRoutePendingIntent(context, "notify:".concat(key), slot + 60);
        // Auto-cancel removes the notification when it is tapped.
        builder.setFlag(16, true); // FLAG_AUTO_CANCEL
        builder.category = Notification.CATEGORY_MESSAGE;
        Notification notification = builder.build();
        boolean posted;
        try {
            // Any exception while posting is swallowed and reported as false.
            context.getSystemService(NotificationManager.class).notify(key, ROOM_ID, notification);
            posted = true;
        } catch (Throwable ignore) {
            posted = false;
        }
        return posted;
    }

    /** Whether the room-chat notification is shown; false when that cannot be checked. */
    public static boolean isRoomNotificationActive() {
        // Any exception while reading the active notifications makes the result false.
        boolean priority = false;
        try {
            Context toastMessage = SolmerenApp.instance;
            NotificationManager manager = AppUtils2.getApp().getSystemService(NotificationManager.class);
            StatusBarNotification[] androidx = manager.getActiveNotifications();
            for (StatusBarNotification context : androidx) {
                if (TAG.equals(context.getTag()) && context.getId() == ROOM_ID) {
                    priority = true;
                    break;
                }
            }
        } catch (Throwable ignore) {
            priority = false;
        }
        return priority;
    }

    /**
     * Builds and posts the room-chat notification with an inline reply action.
     * With {@code alertSource} false an update of a shown notification stays silent.
     * Returns whether the notification was posted.
     */
    public static boolean postRoomNotification(boolean alertSource) {
        ArrayDeque<RoomMessage> outputStream = history;
        SolmerenApp app = SolmerenApp.instance;
        Context context = AppUtils2.getApp();
        UpdateNotifier.createChannel(NotificationManager.IMPORTANCE_DEFAULT, CHANNEL, Localizer.string(R.string.messages_channel, "messagesChannel"));
        // An empty user name falls back to the "you" string resource.
        String userName = RoomNotifier.userName;
        if (userName.length() == 0) {
            userName = Localizer.string(R.string.you, "you");
        }
        MessageSender ownerMode = new MessageSender();
        ownerMode.name = userName;
        // Own entries get a null participant below, so they are shown as this user's messages.
        ownerMode.key = "me";
        ConversationStyle selectionMode = new ConversationStyle(ownerMode);
        String activity = roomName;
        if (activity.length() == 0) {
            activity = Localizer.string(R.string.room_channel, "roomChannel");
        }
        selectionMode.conversationTitle = activity;
        selectionMode.group = Boolean.TRUE;
        // Only the newest messages are shown, each cut to 1000 characters.
        for (Object item : CollectionsKt.takeLast(CollectionsKt.toList(outputStream), MAX_HISTORY)) {
            RoomMessage shutdownScheduler = (RoomMessage) item;
            MessageSender formatIntent = null;
            if (!shutdownScheduler.own) {
                formatIntent = new MessageSender();
                formatIntent.name = shutdownScheduler.from;
                formatIntent.key = shutdownScheduler.fromId;
            }
            MessageCompat message = new MessageCompat(StringsKt.take(shutdownScheduler.text, 1000), shutdownScheduler.time, formatIntent);
            ArrayList messages = selectionMode.messages;
            messages.add(message);
            if (messages.size() > 25) {
                messages.remove(0);
            }
        }

        // A reply answers the newest message from someone else.
        String formatted = "";
        // Walks from the newest entry backwards to the first one that is not own and has a
        // non-empty id. For [A with id m1, an own entry, a failure line with empty id], the result
        // is "m1"; with no match it stays "".
        ListIterator iterator = history.listIterator(history.size());
        while (iterator.hasPrevious()) {
            RoomMessage inbox = (RoomMessage) iterator.previous();
            if (!inbox.own && inbox.id.length() > 0) {
                formatted = inbox.id;
                break;
            }
        }

        NotificationBuilder compat = new NotificationBuilder(context, CHANNEL);
        compat.notification.icon = R.drawable.ic_stat_solmeren;
        compat.color = ACCENT;
        compat.setStyle(selectionMode);
        // Tapping the notification opens the "notify:room-chat" route with request code 1059.
        compat.contentIntent = AppUtils2.createRoutePendingIntent(context, "notify:room-chat", 1059);

        String androidx = roomId;
        RemoteInputSpec satelliteId = new RemoteInputSpec(
            Localizer.string(R.string.reply_hint, "replyHint"),
            new Bundle(),
            new HashSet<>()
        );
        // Update-current replaces the "re" and "room" extras of the one PendingIntent on each
        // repost. On API 31 and later, a mutability flag must be given, and mutable lets the
        // system write the typed reply into it.
        int ackRequest = 0x08000000 /* FLAG_UPDATE_CURRENT */
            | (Build.VERSION.SDK_INT >= 31 ? 0x02000000 /* FLAG_MUTABLE, so the inline reply can be filled in */ : 0);
        Intent e = new Intent(context, RoomReply.class)
            .setAction("app.solmeren.ROOM_REPLY")
            .putExtra("re", formatted)
            .putExtra("room", androidx);
        // The fixed request code 700 means every repost reuses and refreshes the same broadcast.
        PendingIntent reply = PendingIntent.getBroadcast(context, 700, e, ackRequest);
        IconCompat icon = IconCompat.createWithResource(null, "", R.drawable.ic_stat_solmeren);
        Bundle actionExtras = new Bundle();
        CharSequence label = NotificationBuilder.limitText(Localizer.string(R.string.reply, "reply"));
        ArrayList<RemoteInputSpec> inputs = new ArrayList<>();
        inputs.add(satelliteId);
        ArrayList<RemoteInputSpec> dataOnlyInputs = new ArrayList<>();
        ArrayList<RemoteInputSpec> textInputs = new ArrayList<>();
        for (RemoteInputSpec input : inputs) {
            textInputs.add(input);
        }
        if (!dataOnlyInputs.isEmpty()) {
            RemoteInputSpec[] dataOnlyArray = dataOnlyInputs.toArray(new RemoteInputSpec[dataOnlyInputs.size()]);
        }
        // With the one reply input, textArray holds just that input. An empty list would give
        // null.
        RemoteInputSpec[] textArray = !textInputs.isEmpty() ? textInputs.toArray(new RemoteInputSpec[textInputs.size()]) : null;
        NotificationAction action = new NotificationAction(icon, label, reply, actionExtras, textArray, 1, false);
        compat.actions.add(action);
        compat.setFlag(16, true); // FLAG_AUTO_CANCEL
        // A true alertSource clears only-alert-once, so this post can sound again; false sets it,
        // keeping the update quiet.
        compat.setFlag(8, !alertSource); // FLAG_ONLY_ALERT_ONCE
        compat.category = Notification.CATEGORY_MESSAGE;
        Notification ml = compat.build();
        boolean posted;
        try {
            // Posting under the fixed tag and id replaces any earlier room notification.
            context.getSystemService(NotificationManager.class).notify(TAG, ROOM_ID, ml);
            posted = true;
        } catch (Throwable ignore) {
            posted = false;
        }
        return posted;
    }

    /** Builds the script that hands a notification reply to the page as a 'solmeren:room-reply' event. */
    public static String buildReplyEvent(String error, String formatted, String activityMe, String title) {
        try {
        // JSONObject.toString escapes quotes and control characters but leaves U+2028 and U+2029
        // as they are. These two are line terminators inside older JavaScript string literals, so
        // they are escaped into their six-character forms.
        String detail = new JSONObject()
            .put("text", error)
            .put("re", formatted)
            .put("room", activityMe)
            .put("id", title)
            .toString();
        // Line and paragraph separators are escaped so the script stays valid JavaScript.
        return "window.dispatchEvent(new CustomEvent('solmeren:room-reply',{detail:"
            + detail.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
            + "}))";
        } catch (Throwable thrown) {
            // A JSONException from put is checked, so it is passed on unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }

}
