/*
 * Robolectric tests of room chat notifications and replies as the page and RoomReply drive them
 * through WebAppBridge. They cover replies kept while there is no page, failure reports, the
 * page's localized words and leaving a room. Other tests cover HoldState's parsing and blocking
 * rules for hold JSON, the ProofOfWork nonce search and its timeout, KeyVault's encrypted string
 * storage, and Reply equality. RoomNotifier.history is static and cleared in setUp, and the
 * granted notification permission lets posted notifications be read from the shade.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import unnamed.BackendSetup;
import unnamed.BackendStarting;
import unnamed.HoldState;
import unnamed.OwnerHold;
import unnamed.PlaybackState;
import unnamed.Reply;
import unnamed.RoomNotifier;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    private Application app;
    private ShadowNotificationManager shade;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shade = shadowOf(app.getSystemService(NotificationManager.class));
        BackendSetup.initialized = false;
        WebViewManager.webView = null;
        RoomNotifier.history.clear();
    }

    private static String call(String name, String args) {
        return WebAppBridge.INSTANCE.call(name, args);
    }

    @Test
    public void aRoomMessageGetsAReplyThatIsKeptAndThenReportedFailed() throws Exception {
        // A posted message returns "true" and appears under tag "room-chat" with id 3000.
        assertEquals("true", call("android_notify_message",
                "[{\"title\":\"Ann\",\"text\":\"hi\",\"tag\":\"room-7\",\"id\":\"m1\",\"roomId\":\"r7\",\"room\":\"Lobby\",\"me\":\"Bob\"}]"));
        Notification n = shade.getNotification("room-chat", 3000);
        assertEquals("Lobby", n.extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE).toString());
        Notification.Action action = n.actions[0];
        assertEquals("Reply", action.title.toString());
        // The RemoteInput's result key is the one RoomReply reads the typed text from.
        assertEquals("solmeren-reply", action.getRemoteInputs()[0].getResultKey());
        Intent sent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(new ComponentName(app, RoomReply.class), sent.getComponent());
        // The reply intent carries the message id as "re" and the room id as "room".
        assertEquals("m1 r7", sent.getStringExtra("re") + " " + sent.getStringExtra("room"));

        // The user types a reply; with no page it is kept and a not-sent line in the page's words is shown.
        call("android_update_words", "[{\"replyNotSent\":\"Nicht gesendet\",\"paused\":\"Wiedergabe pausiert\",\"reply\":\"Antworten\"}]");
        Intent typed = new Intent(sent);
        Bundle results = new Bundle();
        // The spaces around the text are trimmed, so "  see you  " is kept as "see you".
        results.putCharSequence("solmeren-reply", "  see you  ");
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        new RoomReply().onReceive(app, typed);
        // With no WebView the reply waits in a pending list that android_room_replies returns.
        JSONArray pending = new JSONArray(call("android_room_replies", "[]"));
        assertEquals(1, pending.length());
        JSONObject reply = pending.getJSONObject(0);
        assertEquals("see you m1 r7", reply.getString("text") + " " + reply.getString("re") + " " + reply.getString("room"));
        // History now holds Ann's message, the own reply at index 1 and the not-sent line, which
        // gives the notification 3 messages.
        assertTrue(RoomNotifier.history.get(1).own);
        assertEquals("Nicht gesendet", RoomNotifier.history.last().text);
        Notification updated = shade.getNotification("room-chat", 3000);
        assertEquals(3, updated.extras.getParcelableArray(Notification.EXTRA_MESSAGES).length);
        assertEquals("Antworten", updated.actions[0].title.toString());
        // A pause hold's notice takes the page's word too.
        HoldState.state = HoldState.parseHold("{\"pause\":{}}");
        assertEquals("Wiedergabe pausiert", HoldState.buildNotice(new PlaybackState()).title);
        HoldState.state = HoldState.parseHold("{}");

        // The page reports the reply failed: the own line goes, a failure line is added, once.
        String id = reply.getString("id");
        assertEquals("null", call("android_room_reply_failed", new JSONArray().put(id).toString()));
        // The size stays 3, so the failure line takes the not-sent line's place instead of being
        // added. A second report for the same id changes nothing, and the pending list is then
        // empty.
        assertFalse(RoomNotifier.history.get(1).own);
        assertEquals("Reply failed", RoomNotifier.history.last().text);
        assertEquals(3, RoomNotifier.history.size());
        call("android_room_reply_failed", new JSONArray().put(id).toString());
        assertEquals(3, RoomNotifier.history.size());
        assertEquals("[]", call("android_room_replies", "[]"));

        // Leaving the room clears the conversation.
        call("android_room", "[]");
        assertTrue(RoomNotifier.history.isEmpty());
        assertNull(shade.getNotification("room-chat", 3000));
    }

    @Test
    public void withAPageTheReplyIsHandedToIt() throws Exception {
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        // The backend is started and awaited for up to 10 s, so a running backend is present when
        // the reply arrives.
        BackendSetup.startBackend(app);
        for (int i = 0; i < 200 && BackendSetup.getBackendInstance() == null; i++) Thread.sleep(50);
        WebViewManager.webView = new WebView(app);
        Intent typed = new Intent(app, RoomReply.class).setAction("app.solmeren.ROOM_REPLY").putExtra("re", "m2").putExtra("room", "r8");
        Bundle results = new Bundle();
        results.putCharSequence("solmeren-reply", "on my way");
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("solmeren-reply").build()}, typed, results);
        // With a WebView present, the reply goes straight to the page as a solmeren:room-reply
        // CustomEvent, and history gains only that one line.
        new RoomReply().onReceive(app, typed);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(WebViewManager.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.dispatchEvent(new CustomEvent('solmeren:room-reply',"));
        assertTrue(js.contains("\"text\":\"on my way\"") && js.contains("\"re\":\"m2\"") && js.contains("\"room\":\"r8\""));
        assertEquals(1, RoomNotifier.history.size());
    }

    private static String sha256Hex(String s) throws Exception {
        // Hex of the SHA-256 of the UTF-8 bytes, the form ProofOfWork.solve takes as its target.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void proofOfWorkFindsTheNonceOrGivesUpAtTheTimeout() throws Exception {
        // solve searches for the nonce whose prefix plus decimal nonce hashes to the target:
        // "solmeren:4321" gives 4321 within the 10000 ms limit.
        assertEquals(4321L, ProofOfWork.solve("solmeren:", sha256Hex("solmeren:4321"), 10000));
        String longPrefix = "a-prefix-longer-than-thirty-six-bytes-for-the-long-searcher:";
        // A prefix of more than 36 bytes must give the same kind of result.
        assertEquals(777L, ProofOfWork.solve(longPrefix, sha256Hex(longPrefix + "777"), 10000));
        long start = System.currentTimeMillis();
        // When the limit of 300 ms passes without a match, solve returns -1, and the elapsed check
        // bounds how late it may give up.
        assertEquals(-1L, ProofOfWork.solve("x", "00".repeat(32), 300));
        assertTrue(System.currentTimeMillis() - start < 5000);
        try {
            // A target of one byte, shorter than a SHA-256 digest, is rejected with
            // IllegalArgumentException.
            ProofOfWork.solve("x", "00", 100);
            throw new AssertionError("a short target was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void keyVaultKeepsAStringAndReadsDamageAsNull() {
        // Installs the device key store that KeyVault's encryption uses in this test.
        standin.DeviceKeyStore.install();
        assertTrue(KeyVault.put("secret \u00e9"));
        assertEquals("secret \u00e9", KeyVault.get());
        // One flipped ciphertext byte fails the GCM tag check.
        byte[] stored = Base64.decode(app.getSharedPreferences("solmeren-vault", 0).getString("value", ""), Base64.NO_WRAP);
        stored[14] ^= 1;
        app.getSharedPreferences("solmeren-vault", 0).edit()
                .putString("value", Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
        // A damaged value reads as null instead of throwing.
        assertNull(KeyVault.get());
    }

    @Test
    public void aStreamingBlockStopsOnlyOnlineStreamsUntilItEnds() throws Exception {
        // The hold "until" values are compared in seconds, hence the division.
        long now = System.currentTimeMillis() / 1000;
        PlaybackState stream = new PlaybackState(null, null, null, 0L, null, false, false, true, 262143 & ~131072);
        PlaybackState offline = new PlaybackState(true, null, "", "", "", "", 0, 0, 0, "", false, "", "", false, false, "off", true, true);
        OwnerHold off = HoldState.parseHold("{\"off\":{\"streaming\":{\"until\":" + (now + 60) + "}}}");
        // The streaming hold blocks the stream state but not the offline one.
        assertTrue(HoldState.isBlocking(off, stream, now));
        assertFalse(HoldState.isBlocking(off, offline, now));
        // At exactly the until time the hold no longer blocks, so the limit is exclusive.
        assertFalse(HoldState.isBlocking(off, stream, now + 60));
        // A streaming hold with no until blocks at any time.
        assertTrue(HoldState.isBlocking(HoldState.parseHold("{\"off\":{\"streaming\":{}}}"), stream, now + 99999));

        // A pause whose until passed one second ago holds nothing.
        HoldState.state = HoldState.parseHold("{\"pause\":{\"until\":" + (now - 1) + "}}");
        assertFalse(HoldState.isHeldFor(stream));
        HoldState.state = HoldState.parseHold("{\"pause\":{\"until\":" + (now + 60) + "}}");
        // A pause still running holds even a default PlaybackState.
        assertTrue(HoldState.isHeldFor(new PlaybackState()));
    }

    @Test
    public void repliesWithoutARoomCompareByTheirFields() {
        Reply reply = new Reply("r1", "hi", null, null, 5);
        assertEquals(reply, new Reply("r1", "hi", null, null, 5));
        // Changing only the fourth field makes the two unequal, while two replies whose null
        // fields match are equal.
        assertFalse(reply.equals(new Reply("r1", "hi", null, "r8", 5)));
    }
}
