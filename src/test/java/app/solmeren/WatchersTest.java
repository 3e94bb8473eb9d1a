/*
 * Tests the watchers that carry messages from the local backend and from the page into app state.
 * One test starts the backend, POSTs to its HTTP endpoints with its token, and checks that the
 * hold state, its saved file, the scheduled expiry and the page scripts follow. Other tests cover
 * the devices-ready ongoing item and a room reply sent from a notification. The await helper
 * drains the main looper while polling, because watchers post their results there, and fails if
 * the condition never holds.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.webkit.WebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BackendSetup;
import unnamed.OngoingType;
import unnamed.BackendStarting;
import unnamed.HoldState;
import unnamed.OngoingNotifier;
import unnamed.PlaybackBridge;
import unnamed.PlaybackState;
import unnamed.PlaybackStatus;
import unnamed.ReadyInfo;
import unnamed.RoomNotifier;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;

@RunWith(RobolectricTestRunner.class)
public class WatchersTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendSetup.initialized = false;
        WebViewManager.webView = null;
    }

    /**
     * Up to 200 rounds of 25 ms, about 5 s. The final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Each request carries the backend's token in X-Solmeren-Key. Any response but 200 fails the
     * test.
     */
    private static void post(ReadyInfo info, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(info.base + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Solmeren-Key", info.token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private String lastJs() {
        return shadowOf(WebViewManager.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void theBackendsHoldAndDeviceMessagesReachTheAppAndThePage() throws Exception {
        BackendSetup.provider.setValue(BackendStarting.INSTANCE);
        // The backend starts asynchronously, so its ready info is read only after it appears.
        BackendSetup.startBackend(app);
        await(() -> BackendSetup.getBackendInstance() != null);
        ReadyInfo info = BackendSetup.getBackendInstance();
        // A plain web view is installed as the shared view so scripts evaluated on it can be read
        // back.
        WebViewManager.webView = new WebView(app);
        WebViewManager.pendingUrl = info.url;
        HoldState.state = HoldState.parseHold("{}");
        // Playback is set to PLAYING so a streaming hold applies to it and triggers a pause.
        PlaybackBridge.state = new PlaybackState(true, PlaybackStatus.PLAYING, "t", "", "", "", 0, 0, 0, "", false, "", "", false, false, "off", false, true);

        // The owner blocks streaming: the watcher hands it to HoldState, which keeps it and pauses the stream.
        long until = System.currentTimeMillis() / 1000 + 600;
        String hold = "{\"off\":{\"streaming\":{\"text\":{\"en\":\"Back soon\"},\"until\":" + until + "}}}";
        post(info, "/owner-hold", hold);
        await(() -> HoldState.state.streamingOff);
        assertEquals(until, HoldState.state.offUntil);
        assertTrue(HoldState.isHeldFor(PlaybackBridge.state));
        assertEquals("window.__solmerenMedia && window.__solmerenMedia(\"pause\")", lastJs());
        // The hold body is saved to owner-hold.json exactly as posted.
        assertEquals(hold, Files.readString(new File(app.getFilesDir(), "owner-hold.json").toPath()));
        // The expiry task waits on the hold handler to lift the hold when until passes.
        assertTrue(HoldState.handler.hasCallbacks(HoldState.expiryTask));

        // An owner change makes the app ask the backend for the hold again.
        HoldState.state = HoldState.parseHold("{}");
        // The call returns "null" at once; the fetch runs in the background.
        assertEquals("null", WebAppBridge.INSTANCE.call("android_owner_changed", "[]"));
        await(() -> HoldState.state.streamingOff);

        // A device message reaches the page; anything but a device object is dropped.
        post(info, "/device", "{\"type\":\"device\",\"name\":\"TV\"}");
        await(() -> lastJs().contains("solmeren:device"));
        assertEquals("window.dispatchEvent(new CustomEvent('solmeren:device',{detail:{\"type\":\"device\",\"name\":\"TV\"}}))", lastJs());
        String before = lastJs();
        // A non-device type and text that is not JSON are both dropped, leaving the last script
        // unchanged.
        DeviceLinkWatch.INSTANCE.message("{\"type\":\"room\"}");
        DeviceLinkWatch.INSTANCE.message("not json");
        // Draining the looper first ensures anything these calls posted has run before the
        // comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, lastJs());
    }

    @Test
    public void devicesReadyShowsTheOngoingLineUntilTurnedOff() throws Exception {
        // With the screen on and no service running or starting, adding an item starts the ongoing
        // service.
        OngoingNotifier.screenOn = true;
        OngoingNotifier.starting = false;
        OngoingNotifier.ongoingService = null;
        WebAppBridge.INSTANCE.call("android_devices_ready", "[{\"on\":true}]");
        shadowOf(Looper.getMainLooper()).idle();
        // The devices item uses the default title "Devices ready".
        assertEquals("Devices ready", ((unnamed.OngoingItem) OngoingNotifier.itemsByType.get(OngoingType.DEVICE)).title);
        assertEquals(new ComponentName(app, OngoingService.class), shadowOf(app).getNextStartedService().getComponent());
        // on false removes the item.
        WebAppBridge.INSTANCE.call("android_devices_ready", "[{\"on\":false}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OngoingNotifier.itemsByType.containsKey(OngoingType.DEVICE));
    }

    @Test
    public void aSentReplyLeavesTheConversation() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // History is static and is cleared so the counts below depend only on this test.
        RoomNotifier.history.clear();
        WebAppBridge.INSTANCE.call("android_notify_message",
                "[{\"title\":\"Ann\",\"text\":\"hi\",\"tag\":\"room-7\",\"id\":\"m1\",\"roomId\":\"r7\",\"room\":\"Lobby\",\"me\":\"Bob\"}]");
        // The intent matches what the notification's reply action sends: re names the message
        // replied to and room names the room.
        Intent typed = new Intent(app, RoomReply.class).setAction("app.solmeren.ROOM_REPLY").putExtra("re", "m1").putExtra("room", "r7");
        Bundle results = new Bundle();
        results.putCharSequence("solmeren-reply", "ok");
        // RemoteInput attaches the typed text under the key "solmeren-reply", where the receiver
        // reads it.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("solmeren-reply").build()}, typed, results);
        new RoomReply().onReceive(app, typed);
        // The page collects pending replies; the first entry's id is the reply just typed.
        String id = new JSONArray(WebAppBridge.INSTANCE.call("android_room_replies", "[]")).getJSONObject(0).getString("id");
        // While pending, the reply is shown in history as the user's own message.
        assertTrue(RoomNotifier.history.stream().anyMatch(m -> m.own));
        assertEquals("null", WebAppBridge.INSTANCE.call("android_room_reply_sent", new JSONArray().put(id).toString()));
        // Once the page reports it sent, the own message is removed from history.
        assertFalse(RoomNotifier.history.stream().anyMatch(m -> m.own));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("room-chat", 3000);
        // The rebuilt chat notice holds one message per history entry.
        assertEquals(RoomNotifier.history.size(), n.extras.getParcelableArray(Notification.EXTRA_MESSAGES).length);
    }
}
