/*
 * Checks the home-screen widgets, the widget pin request and the quick settings tile under
 * Robolectric. Widgets are created through ShadowAppWidgetManager, and the tile is built as a
 * service. Each is drawn from the static playback state and widget picks, then clicked. A click
 * must start an activity with action app.solmeren.ROUTE whose route extra names the destination.
 * setUp resets renderer and pick statics and sets a paused "Song" by "Band", so every test starts
 * from the same data.
 */
package app.solmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.IQSService;
import android.util.SizeF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.PlaybackBridge;
import unnamed.PlaybackState;
import unnamed.PlaybackStatus;
import unnamed.WebAppBridge;
import unnamed.WidgetPicksLoader;
import unnamed.WidgetRenderer;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private SolmerenApp app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = (SolmerenApp) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // These statics survive between tests. Clearing them keeps anything scheduled, remembered
        // or loaded in an earlier test from carrying over.
        WidgetRenderer.refreshScheduled = false;
        WidgetRenderer.lastCoverKey = null;
        WidgetPicksLoader.widgetPicks = null;
        // A paused track with a title and an artist; the remaining text fields are empty and the
        // flags off.
        PlaybackBridge.state = new PlaybackState(true, PlaybackStatus.PAUSED, "Song", "Band", "", "",
                180000L, 90000L, 0L, "", false, "", "", false, false, "off", false, false);
    }

    private static void idle() {
        // Runs main-looper tasks due within 300 ms, so posted widget updates and pin requests
        // happen before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Clicks the view with this id, which must exist and handle clicks. Returns the route extra of
     * the ROUTE activity it started; if none started, started is null and the test fails.
     */
    private String clickRoute(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("app.solmeren.ROUTE", started.getAction());
        return started.getStringExtra("route");
    }

    /** The widget's last RemoteViews as a launcher of the given size (dp) applies them. */
    private View viewAt(int id, float width, float height) {
        // The shadow keeps each widget's last views in private fields, read here by reflection.
        // getRemoteViewsToApply then picks the layout a launcher of that size would use, so wide
        // and tall layouts can each be tested.
        Object info = ((java.util.Map<?, ?>) ReflectionHelpers.getField(widgets, "widgetInfos")).get(id);
        RemoteViews views = ReflectionHelpers.getField(info, "lastRemoteViews");
        RemoteViews sized = ReflectionHelpers.callInstanceMethod(views, "getRemoteViewsToApply",
                ClassParameter.from(Context.class, app), ClassParameter.from(SizeF.class, new SizeF(width, height)));
        return sized.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listenWidgetOpensTheListenRoute() {
        int id = widgets.createWidget(ListenWidget.class, R.layout.widget_listen);
        assertEquals("listen", clickRoute(widgets.getViewFor(id), R.id.tap));
    }

    @Test
    public void theBridgeAsksToPinTheListenWidget() {
        ComponentName listen = new ComponentName(app, ListenWidget.class);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = listen;
        // Pinning is supported, but the listen widget is not yet installed, so the offers report
        // no widget. Adding the provider turns the flag true.
        widgets.setRequestPinAppWidgetSupported(true);
        assertTrue(WebAppBridge.INSTANCE.call("android_listen_offers", "[]").contains("\"widget\":false"));
        widgets.addInstalledProvider(info);
        assertTrue(WebAppBridge.INSTANCE.call("android_listen_offers", "[]").contains("\"widget\":true"));
        WebAppBridge.INSTANCE.call("android_listen_widget", "[]");
        idle();
        // The pin request is posted, so the looper is idled before the listen provider's widget
        // ids are counted.
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(listen).length);
    }

    @Test
    public void playerWidgetShowsTheSongAndOpensNowPlaying() {
        int id = widgets.createWidget(PlayerWidget.class, R.layout.widget_player_wide);
        idle();
        // At 220 by 40 dp the wide layout shows title and artist. Play routes to "play" and the
        // song area to /now-playing.
        View root = viewAt(id, 220, 40);
        assertEquals("Song", text(root, R.id.title));
        assertEquals("Band", text(root, R.id.artist));
        assertEquals("play", clickRoute(root, R.id.play));
        assertEquals("/now-playing", clickRoute(root, R.id.song));
    }

    @Test
    public void coverWidgetWithoutATitleSaysNothingPlaying() {
        // An empty PlaybackState has no title, so the cover widget shows its placeholder text.
        PlaybackBridge.state = new PlaybackState();
        int id = widgets.createWidget(CoverWidget.class, R.layout.widget_cover);
        idle();
        View root = widgets.getViewFor(id);
        assertEquals("Nothing playing", text(root, R.id.title));
        assertEquals("/now-playing", clickRoute(root, R.id.like));
    }

    @Test
    public void widgetPicksAreStoredAndDrawn() {
        int id = widgets.createWidget(PlayerWidget.class, R.layout.widget_player_tall);
        idle();
        // Two picks go through the bridge, and the second has no title. Only one pick loads back
        // from widget-picks.json, so the second slot stays invisible and the first routes to
        // pick:a.
        WebAppBridge.INSTANCE.call("android_widget_picks", "[[{\"id\":\"a\",\"title\":\"Alpha\"},{\"id\":\"b\"}]]");
        idle();
        assertTrue(new File(app.getFilesDir(), "widget-picks.json").isFile());
        assertEquals(1, WidgetPicksLoader.loadWidgetPicks().size());
        // At 220 by 250 dp the launcher applies the layout with pick slots.
        View root = viewAt(id, 220, 250);
        assertEquals("Alpha", text(root, R.id.pick_0_label));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pick_1).getVisibility());
        assertEquals("pick:a", clickRoute(root, R.id.pick_0));
    }

    @Test
    public void listenTileShowsItsLabelAndOpensListen() {
        ListenTile service = Robolectric.buildService(ListenTile.class).create().get();
        // onStartListening sets up the tile, which must be inactive and carry its start label.
        service.onStartListening();
        Tile tile = service.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals("Start listening", tile.getLabel());
        // The system's QS service starts what startActivityAndCollapse hands it.
        ReflectionHelpers.setField(service, "mService", Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    // args[1] is taken as the PendingIntent, and sending it starts the activity
                    // the tile asked for. Every call answers null.
                    if (method.getName().equals("startActivity")) ((PendingIntent) args[1]).send();
                    return null;
                }));
        service.onClick();
        assertEquals("listen", shadowOf(app).getNextStartedActivity().getStringExtra("route"));
        // While the device is locked, a click must still open the listen route.
        shadowOf(service).setLocked(true);
        service.onClick();
        assertEquals("listen", shadowOf(app).getNextStartedActivity().getStringExtra("route"));
    }
}
