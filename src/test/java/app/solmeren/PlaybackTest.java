/*
 * Robolectric tests in which the page's playback reports, sent through WebAppBridge
 * "taskbar_playback", drive PlaybackService. They cover the media session, its notification, a
 * placed widget, media-button starts and the service's choice on task removal. Controller
 * commands, notification actions and widget taps all come back to the page as calls of
 * window.__solmerenMedia, read as the WebView's last evaluated script. PlaybackBridge,
 * ForegroundServiceController and WidgetRenderer keep static state that setUp resets. The sc field
 * lets tearDown release a session left open, and AssetDataSource and MediaControllerProxy are
 * tested on their own at the end.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.io.ByteStreams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.ForegroundServiceController;
import unnamed.MediaControllerProxy;
import unnamed.AssetDataSource;
import unnamed.PlaybackBridge;
import unnamed.PlaybackState;
import unnamed.WebAppBridge;
import unnamed.WebViewManager;
import unnamed.WidgetRenderer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Application app;
    /**
     * Set by each service test so tearDown can destroy a service the test did not destroy itself.
     */
    private ServiceController<PlaybackService> sc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WebViewManager.webView = null;
        // A fresh PlaybackState with no session player, listener, active player, foreground flag
        // or pending widget refresh keeps one test's playback out of the next.
        PlaybackBridge.state = new PlaybackState();
        PlaybackBridge.sessionPlayer = null;
        PlaybackBridge.listener = null;
        PlaybackBridge.activePlayer = null;
        ForegroundServiceController.active = false;
        WidgetRenderer.refreshScheduled = false;
    }

    /** Media3 keeps session ids in a static map: a test that stops early must still release its session. */
    @After
    public void tearDown() {
        // Destroying nulls session, so a service a test already destroyed is skipped here.
        if (sc != null && sc.get().session != null) sc.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void page(String state) {
        page(state, "Song");
    }

    private static void page(String state, String title) {
        // The report carries duration 200 and position 10, and duration 200 reaches the session as
        // 200000 ms. The bridge answers the string "null", and idling runs the updates it posted.
        assertEquals("null", WebAppBridge.INSTANCE.call("taskbar_playback", "[{\"hasTrack\":true,\"state\":\"" + state
                + "\",\"title\":\"" + title + "\",\"artist\":\"Band\",\"duration\":200,\"position\":10,\"key\":\"k1\"}]"));
        idle();
    }

    @Test
    public void thePagesPlaybackStartsTheServiceWhoseSessionMirrorsIt() {
        page("playing");
        // A first report in the playing state starts PlaybackService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, PlaybackService.class), started.getComponent());

        // Only create() is run; the session and its player already exist after it.
        sc = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = sc.get();
        Player player = service.session.getPlayer();
        assertSame(PlaybackBridge.sessionPlayer, player);
        assertEquals("Song", player.getMediaMetadata().title.toString());
        assertEquals("Band", player.getMediaMetadata().artist.toString());
        assertEquals(200000L, player.getDuration());
        assertTrue(player.isPlaying());
        // Media3 starts its own service for the playing notification.
        idle();
        // getNextStartedService removes each start it returns, so this loop empties the queue and
        // the null check below sees only new starts.
        while (shadowOf(app).getNextStartedService() != null) { }

        // Pausing on the page pauses the session and drops the foreground flag; no new start.
        page("paused");
        assertFalse(player.isPlaying());
        assertFalse(ForegroundServiceController.active);
        assertNull(shadowOf(app).getNextStartedService());

        // Destroying the service releases the session and clears the bridge's player and listener.
        sc.destroy();
        assertNull(service.session);
        assertNull(PlaybackBridge.sessionPlayer);
        assertNull(PlaybackBridge.listener);
    }

    @Test
    public void aControllerGetsTheSessionAndItsButtonsReachThePage() throws Exception {
        // A WebView gives commands a page to run their script in.
        WebViewManager.webView = new WebView(app);
        page("playing");
        sc = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = sc.get();
        ComponentName component = new ComponentName(app, PlaybackService.class);
        // Registering the service's own binder lets MediaController connect in-process; buildAsync
        // completes only as the looper is idled.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent("androidx.media3.session.MediaSessionService").setComponent(component)));
        ListenableFuture<MediaController> future = new MediaController.Builder(app, new SessionToken(app, component)).buildAsync();
        for (int i = 0; i < 100 && !future.isDone(); i++) idle();
        MediaController controller = future.get();
        assertEquals("Song", controller.getMediaMetadata().title.toString());
        // LIKE is among the session's custom commands offered to controllers.
        assertTrue(controller.getAvailableSessionCommands().contains(PlaybackService.LIKE));

        // Custom buttons pass their last name part on; player commands go to the page as well.
        for (String c : new String[] {"like", "shuffle", "repeat", "pause"}) {
            if (c.equals("pause")) controller.pause();
            else controller.sendCustomCommand(c.equals("like") ? PlaybackService.LIKE
                    : c.equals("shuffle") ? PlaybackService.SHUFFLE : PlaybackService.REPEAT, Bundle.EMPTY);
            // Five idles carry each command from controller to session to page.
            for (int i = 0; i < 5; i++) idle();
            assertEquals("window.__solmerenMedia && window.__solmerenMedia(\"" + c + "\")",
                    shadowOf(WebViewManager.webView).getLastEvaluatedJavascript());
        }
        controller.release();
        sc.destroy();
        // Once destroyed, the service offers no session to any controller.
        assertNull(service.onGetSession(null));
    }

    @Test
    public void theNotificationShowsTheSongWithItsOwnButtonsWhoseTapsReachThePage() {
        WebViewManager.webView = new WebView(app);
        page("playing");
        sc = Robolectric.buildService(PlaybackService.class).create();
        // Twenty idles let Media3 build and post the foreground notification.
        for (int i = 0; i < 20; i++) idle();
        Notification shown = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("Song", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Band", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Map<String, Notification.Action> actions = new HashMap<>();
        for (Notification.Action action : shown.actions) actions.put(action.title.toString(), action);
        // The key set is the failure message, so a missing button shows which titles were present.
        assertTrue(actions.keySet().toString(), actions.keySet().containsAll(List.of("Shuffle", "Repeat", "Like")));

        // Replaying the Like action's saved intent as a start command, with start id 2, is what a
        // tap on it would deliver.
        sc.withIntent(shadowOf(actions.get("Like").actionIntent).getSavedIntent()).startCommand(0, 2);
        for (int i = 0; i < 10; i++) idle();
        assertEquals("window.__solmerenMedia && window.__solmerenMedia(\"like\")",
                shadowOf(WebViewManager.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aMediaKeyWithThePageUpGetsTheSessionsButtonsAfterTheFollowUp() {
        WebViewManager.webView = new WebView(app);
        page("paused", "Red Song");
        sc = Robolectric.buildService(PlaybackService.class).create();
        for (int i = 0; i < 20; i++) idle();
        // A media PLAY key reaches the service as an ACTION_MEDIA_BUTTON start command while the
        // page reports paused.
        sc.withIntent(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, PlaybackService.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))).startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification 1001 appears first with no actions at all.
        assertNull(shadowOf(nm).getNotification(1001).actions);
        // After 3.5 s of looper time the follow-up notification carries the session's buttons,
        // with Play shown because the state is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : shadowOf(nm).getNotification(1001).actions) titles.add(action.title.toString());
        assertTrue(titles.toString(), titles.containsAll(List.of("Play", "Like", "Shuffle", "Repeat")));
    }

    @Test
    public void removingTheTaskKeepsPlayingPlaybackAndStopsOtherwise() {
        page("playing");
        sc = Robolectric.buildService(PlaybackService.class).create();
        PlaybackService service = sc.get();
        // While playing, removing the task leaves the service running.
        service.onTaskRemoved(null);
        assertFalse(shadowOf(service).isStoppedBySelf());
        page("paused");
        // Once paused, the same call makes the service stop itself.
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aPlacedWidgetFollowsThePageAndItsLikeAndShuffleReachIt() {
        WebViewManager.webView = new WebView(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(CoverWidget.class, R.layout.widget_cover);
        page("playing");
        sc = Robolectric.buildService(PlaybackService.class).create();
        View widget = widgets.getViewFor(id);
        for (String title : new String[] {"Song", "Next Song"}) {
            page("playing", title);
            // 300 ms of looper time lets the scheduled widget refresh run before the title is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(title, ((TextView) widget.findViewById(R.id.title)).getText().toString());
        }

        for (String c : new String[] {"like", "shuffle"}) {
            // Emptying the started-service queue ensures the start read after the click comes from
            // that click.
            while (shadowOf(app).getNextStartedService() != null) { }
            assertTrue(widget.findViewById(c.equals("like") ? R.id.like : R.id.shuffle).performClick());
            // The click starts the service with an intent, which is then delivered as a start
            // command to the running service.
            sc.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            for (int i = 0; i < 10; i++) idle();
            assertEquals("window.__solmerenMedia && window.__solmerenMedia(\"" + c + "\")",
                    shadowOf(WebViewManager.webView).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void anAssetOpenedAtAPositionIsReadFromThere() throws Exception {
        byte[] whole = ByteStreams.toByteArray(app.getAssets().open("solmeren.res"));
        AssetDataSource source = new AssetDataSource(app);
        // Opening at position 5 returns the bytes left from there, so the length is the asset size
        // minus 5.
        long length = source.open(new DataSpec.Builder().setUri("asset:///solmeren.res").setPosition(5).build());
        byte[] read = new byte[4];
        assertEquals(4, source.read(read, 0, 4));
        source.close();
        assertEquals(whole.length - 5, length);
        // The four bytes read are bytes 5 to 8 of the whole asset.
        assertArrayEquals(Arrays.copyOfRange(whole, 5, 9), read);
    }

    @Test
    public void aCustomCommandReachesTheControllerWithItsArguments() throws Exception {
        Bundle[] sent = new Bundle[2];
        MediaControllerProxy proxy = new MediaControllerProxy();
        // This binder decodes the transaction in the order it is written: interface token, one int
        // it skips, then for each of two bundles a flag int (0 means null) followed by the bundle.
        proxy.remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("androidx.media3.session.IMediaController");
                data.readInt();
                for (int i = 0; i < 2; i++) sent[i] = data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data);
                return true;
            }
        };
        Bundle args = new Bundle();
        args.putString("key", "k1");
        // Code 7 is sent with an empty first bundle; the second must arrive intact with its "key"
        // value.
        proxy.sendBundlePair(7, new Bundle(), args);
        assertEquals("k1", sent[1].getString("key"));
    }
}
