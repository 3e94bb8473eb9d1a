/*
 * Handles only the room-reply action. It reads the typed text, trims it and caps it at 1000
 * characters, then adds it to the room notifier's messages. If a web view and backend exist, it
 * evaluates a script so the page sends the reply. Otherwise it adds a not-sent notice from the
 * app, and it refreshes the notification either way. A blank reply only refreshes.
 */
package app.solmeren;

import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import unnamed.WebViewManager;
import unnamed.StringUtils;
import unnamed.BackendSetup;
import unnamed.Preconditions;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RoomMessage;
import unnamed.RoomNotifier;
import unnamed.AppUtils2;
import unnamed.Reply;
import unnamed.PendingReplies;
import kotlin.text.StringsKt;

/**
 * Receives a reply typed into the room notification and hands it to the page, or keeps it
 * when there is no page.
 */
public final class RoomReply extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!Intrinsics.areEqual(intent.getAction(), "app.solmeren.ROOM_REPLY")) return;

		// Missing results, key or text all become an empty string, which later leads only to a
		// refresh.
		Bundle results = RemoteInput.getResultsFromIntent(intent);
		String s;
		CharSequence text;
		if (results == null || (text = results.getCharSequence("solmeren-reply")) == null
				|| (s = text.toString()) == null) {
			s = "";
		}

		RoomNotifier notifier = RoomNotifier.INSTANCE;
		// Absent extras become empty strings so the reply and script always get non-null values.
		String re = intent.getStringExtra("re");
		if (re == null) {
			re = "";
		}
		String room = intent.getStringExtra("room");
		if (room == null) {
			room = "";
		}

		// Holding the notifier's lock keeps concurrent replies from interleaving their message
		// adds and refreshes.
		synchronized (notifier) {
			String trimmed = StringUtils.trim(s).toString();
			if (trimmed.length() != 0) {
				// The reply is created before the page check, but only its body and id are used,
				// and only when a page exists.
				Reply reply = ((PendingReplies) RoomNotifier.store.getValue()).create(StringsKt.take(trimmed, 1000), re, room);
				String body = StringsKt.take(trimmed, 1000);
				long now = System.currentTimeMillis();
				// The typed message is added before the page check, so it shows in the
				// notification whether or not it can be sent now.
				RoomNotifier.addToHistory(new RoomMessage("", "", "", body, now, true));
				if (WebViewManager.webView != null && BackendSetup.getBackendInstance() != null) {
					WebViewManager.postWebAction(RoomNotifier.buildReplyEvent(reply.text, re, room, reply.id), null);
					Log.i("Solmeren", "room: a reply from the notification, handed to the page");
				} else {
					Log.w("Solmeren", "room: a reply from the notification, kept until there is a page to send it");
					String appName = AppUtils2.getApp().getString(R.string.app_name);
					String notSent = Preconditions.localized(R.string.reply_not_sent, "replyNotSent");
					long when = System.currentTimeMillis();
					RoomNotifier.addToHistory(new RoomMessage("", appName, "solmeren", notSent, when, false));
				}
				RoomNotifier.postRoomNotification(false);
				return;
			}
			// A blank reply still refreshes, so the notification is updated after the reply
			// action.
			RoomNotifier.postRoomNotification(false);
		}
	}
}
