/*
 * Turns pushed JSON messages into notifications. A message goes either into a standalone
 * notification keyed by its cleaned tag, or into one room conversation notification under a fixed
 * tag and id. handlePush checks the payload and the posting permission. On the room path it
 * updates the static history, roomId, roomName and userName while holding the instance lock, then
 * reposts the conversation through postRoomNotification, which reads that same static state.
 * showReplyFailure and clearRoomReply act only after the pending-reply store consumes the reply id,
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
    public final void showReplyFailure(String replyId) throws IOException {
        synchronized (this) {
        // Returns without doing anything when the store's consumePending reports false for this
        // reply id.
        if (!((PendingReplies) store.getValue()).consumePending(replyId)) return;
        String failureText = Localizer.string(R.string.reply_failed, "replyFailed");
        // The filter removes entries first. The emptiness check below then sees only what is left.
        CollectionsKt.removeAll(history, new EntryFilter((byte) 3));
        if (!history.isEmpty()) {
            // The failure line is added to the conversation only when history remains and the room
            // notification is still shown. Otherwise it falls through to a standalone
            // notification.
            if (isRoomNotificationActive()) {
            String appName = AppUtils2.getApp().getString(R.string.app_name);
            // Because own is false, the entry is shown under the app name as another sender. Its
            // empty id keeps it from being chosen as the message a reply answers.
            addToHistory(new RoomMessage("", appName, "solmeren", failureText, System.currentTimeMillis(), false));
            // Passing false sets only-alert-once, so updating a notification that is already shown
            // makes no new sound.
            postRoomNotification(false);
            return;
            }
        }
        String appName = AppUtils2.getApp().getString(R.string.app_name);
        postMessageNotification(appName, failureText, REPLY_NOTIFY_TAG);
        }
    }

    /** A confirmed reply is dropped from the history and the shown conversation is refreshed. */
    public final void clearRoomReply(String replyId) {
        synchronized (this) {
        if (!((PendingReplies) store.getValue()).consumePending(replyId)) return;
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
            NotificationManager nm = AppUtils2.getApp().getSystemService(NotificationManager.class);
            // Any failure to cancel is ignored, so the state is cleared either way.
            nm.cancel(TAG, ROOM_ID);
        } catch (Throwable ignore) {}
        }
    }

    /** Handles one pushed message. Returns true only when a notification was posted. */
    public final boolean handlePush(JSONObject payload) throws IOException {
        // When the payload's "title" and "text" are both empty, nothing is posted and false is
        // returned.
        String title = payload.optString("title");
        String text = payload.optString("text");
        String tag = payload.optString("tag");
        boolean blank = title.length() == 0 && text.length() == 0;
        if (blank) return false;

        // Posting needs the runtime grant (API 33+) and notifications enabled for the app.
        boolean allowed = true;
        // On API 33 and later, posting needs the POST_NOTIFICATIONS runtime grant. Without it the
        // method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (AppUtils2.getApp().checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                allowed = false;
            }
        }

        if (allowed) {
            allowed = NotificationManagerCompat.from(AppUtils2.getApp()).areNotificationsEnabled();
        }
        if (!allowed) return false;

        String id = payload.optString("id");

        // The room path needs a non-empty id, a tag starting with "room" and non-empty text. For
        // example, tag "room-7", id "m1" and text "hi" go to the room path, while tag "dm" posts
        // standalone.
        boolean roomRelevantNotify = id.length() > 0 && tag.startsWith("room") && text.length() > 0;
        if (!roomRelevantNotify) {
            return postMessageNotification(title, text, tag);
        }
        String from = payload.optString("from");
        // The sender falls back from "from" to the payload title, and the sender key falls back to
        // that name. If only title "Ann" is sent, both become "Ann".
        if (from.length() == 0) from = title;
        String fromId = payload.optString("fromId");
        if (fromId.length() == 0) fromId = from;
        Long at = payload.optLong("at");
        // optLong gives 0 for a missing or non-numeric "at". Any value of 0 or below falls back to
        // the current time.
        if (at <= 0) at = null;
        long time = at != null ? at : System.currentTimeMillis();
        // Pushed messages are always stored with own set to false.
        RoomMessage message = new RoomMessage(id, from, fromId, text, time, false);

        boolean posted;
        synchronized (this) {
        String pushedRoomId = payload.optString("roomId");
        // History is kept only while the room notification is still shown. It is dropped when a
        // different, non-empty room id arrives. For example, with "a" shown, a push for "b" clears
        // it, and a push with an empty room id keeps it.
        if (isRoomNotificationActive()) {
            // A message from another room replaces the shown conversation.
            if (roomId.length() > 0 && pushedRoomId.length() > 0 && !roomId.equals(pushedRoomId)) {
                history.clear();
            }
        } else {
            history.clear();
        }

        // The room id is always overwritten, even with an empty string.
        roomId = pushedRoomId;
        String tmp = payload.optString("room");
        // Empty "room" or "me" values leave the earlier names in place.
        if (tmp.length() > 0) roomName = tmp;
        tmp = payload.optString("me");
        if (tmp.length() > 0) userName = tmp;

        addToHistory(message);
        // Passing true lets this post alert even if the notification is already shown.
        posted = postRoomNotification(true);
        }
        return posted;
    }

    /**
     * Appends the message, then drops the oldest entries while the count is over MAX_HISTORY. For
     * example, 12 entries plus a new one makes 13, and one removeFirst brings it back to 12.
     */
    public static void addToHistory(RoomMessage message) {
        history.addLast(message);

        while (history.size() > MAX_HISTORY) {
            history.removeFirst();
        }
    }

    /** Posts a standalone message notification keyed by {@code tag}. Returns whether it was posted. */
    public static boolean postMessageNotification(String title, String text, String tag) throws IOException {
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
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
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
        boolean active = false;
        try {
            NotificationManager manager = AppUtils2.getApp().getSystemService(NotificationManager.class);
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (TAG.equals(shown.getTag()) && shown.getId() == ROOM_ID) {
                    active = true;
                    break;
                }
            }
        } catch (Throwable ignore) {
            active = false;
        }
        return active;
    }

    /**
     * Builds and posts the room-chat notification with an inline reply action.
     * With {@code alertSource} false an update of a shown notification stays silent.
     * Returns whether the notification was posted.
     */
    public static boolean postRoomNotification(boolean alertSource) {
        ArrayDeque<RoomMessage> entries = history;
        Context context = AppUtils2.getApp();
        UpdateNotifier.createChannel(NotificationManager.IMPORTANCE_DEFAULT, CHANNEL, Localizer.string(R.string.messages_channel, "messagesChannel"));
        // An empty user name falls back to the "you" string resource.
        String userName = RoomNotifier.userName;
        if (userName.length() == 0) {
            userName = Localizer.string(R.string.you, "you");
        }
        MessageSender user = new MessageSender();
        user.name = userName;
        // Own entries get a null participant below, so they are shown as this user's messages.
        user.key = "me";
        ConversationStyle style = new ConversationStyle(user);
        String conversationTitle = roomName;
        if (conversationTitle.length() == 0) {
            conversationTitle = Localizer.string(R.string.room_channel, "roomChannel");
        }
        style.conversationTitle = conversationTitle;
        style.group = Boolean.TRUE;
        // Only the newest messages are shown, each cut to 1000 characters.
        for (Object item : CollectionsKt.takeLast(CollectionsKt.toList(entries), MAX_HISTORY)) {
            RoomMessage entry = (RoomMessage) item;
            MessageSender sender = null;
            if (!entry.own) {
                sender = new MessageSender();
                sender.name = entry.from;
                sender.key = entry.fromId;
            }
            MessageCompat message = new MessageCompat(StringsKt.take(entry.text, 1000), entry.time, sender);
            ArrayList messages = style.messages;
            messages.add(message);
            if (messages.size() > 25) {
                messages.remove(0);
            }
        }

        // A reply answers the newest message from someone else.
        String replyTo = "";
        // Walks from the newest entry backwards to the first one that is not own and has a
        // non-empty id. For [A with id m1, an own entry, a failure line with empty id], the result
        // is "m1"; with no match it stays "".
        ListIterator iterator = history.listIterator(history.size());
        while (iterator.hasPrevious()) {
            RoomMessage entry = (RoomMessage) iterator.previous();
            if (!entry.own && entry.id.length() > 0) {
                replyTo = entry.id;
                break;
            }
        }

        NotificationBuilder builder = new NotificationBuilder(context, CHANNEL);
        builder.notification.icon = R.drawable.ic_stat_solmeren;
        builder.color = ACCENT;
        builder.setStyle(style);
        // Tapping the notification opens the "notify:room-chat" route with request code 1059.
        builder.contentIntent = AppUtils2.createRoutePendingIntent(context, "notify:room-chat", 1059);

        RemoteInputSpec replyInput = new RemoteInputSpec(
            Localizer.string(R.string.reply_hint, "replyHint"),
            new Bundle(),
            new HashSet<>()
        );
        // Update-current replaces the "re" and "room" extras of the one PendingIntent on each
        // repost. On API 31 and later, a mutability flag must be given, and mutable lets the
        // system write the typed reply into it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        Intent intent = new Intent(context, RoomReply.class)
            .setAction("app.solmeren.ROOM_REPLY")
            .putExtra("re", replyTo)
            .putExtra("room", roomId);
        // The fixed request code 700 means every repost reuses and refreshes the same broadcast.
        PendingIntent reply = PendingIntent.getBroadcast(context, 700, intent, flags);
        IconCompat icon = IconCompat.createWithResource(null, "", R.drawable.ic_stat_solmeren);
        Bundle actionExtras = new Bundle();
        CharSequence label = NotificationBuilder.limitText(Localizer.string(R.string.reply, "reply"));
        ArrayList<RemoteInputSpec> inputs = new ArrayList<>();
        inputs.add(replyInput);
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
        builder.actions.add(action);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        // A true alertSource clears only-alert-once, so this post can sound again; false sets it,
        // keeping the update quiet.
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, !alertSource);
        builder.category = Notification.CATEGORY_MESSAGE;
        Notification notification = builder.build();
        boolean posted;
        try {
            // Posting under the fixed tag and id replaces any earlier room notification.
            context.getSystemService(NotificationManager.class).notify(TAG, ROOM_ID, notification);
            posted = true;
        } catch (Throwable ignore) {
            posted = false;
        }
        return posted;
    }

    /** Builds the script that hands a notification reply to the page as a 'solmeren:room-reply' event. */
    public static String buildReplyEvent(String text, String replyTo, String room, String replyId) {
        try {
        // JSONObject.toString escapes quotes and control characters but leaves U+2028 and U+2029
        // as they are. These two are line terminators inside older JavaScript string literals, so
        // they are escaped into their six-character forms.
        String detail = new JSONObject()
            .put("text", text)
            .put("re", replyTo)
            .put("room", room)
            .put("id", replyId)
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
