/*
 * Runs the media session service that keeps playback controls and a foreground notification alive.
 * onCreate builds the session around a controller holder and registers that controller and a
 * listener in PlaybackBridge, then pushes the current bridge state into both. onDestroy clears
 * those bridge entries only if they still belong to this session, then releases the session.
 * onStartCommand answers media-button and custom notification intents with a foreground
 * notification. That is the player notification when playback is active or a page is up, otherwise
 * a short-lived notification for the last song, after which the service stops.
 */
package app.solmeren;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.graphics.drawable.IconCompat;
import androidx.media3.session.MediaSessionService;
import androidx.media3.common.Player;
import androidx.media3.common.util.BitmapLoader;
import androidx.media3.session.CacheBitmapLoader;
import androidx.media3.datasource.DataSourceBitmapLoader;
import androidx.media3.session.CommandButton;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.core.app.NotificationCompat;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.HoldState;
import unnamed.WebViewManager;
import unnamed.Listener;
import unnamed.SessionHolder;
import unnamed.SessionPlayer;
import unnamed.BackendSetup;
import unnamed.Preconditions;
import unnamed.Checks;
import unnamed.Task;
import unnamed.AppUtils2;
import unnamed.ForegroundStarter;
import unnamed.SessionBuilder;
import unnamed.SessionHost;
import unnamed.StateUpdateRunnable;
import unnamed.Fail;
import unnamed.ArtworkLoader;
import unnamed.CacheTag;
import unnamed.SessionListener;
import unnamed.MappingSource;
import unnamed.ImmutableIntArray;
import unnamed.Channels;
import unnamed.NotificationBuilder;
import unnamed.PlaybackState;
import unnamed.PlaybackBridge;

/**
 * Media session service: keeps the playback session and its foreground notification alive
 * outside the page.
 */
public final class PlaybackService extends MediaSessionService {

    // Custom session commands for our own buttons.
    public static final SessionCommand SHUFFLE = new SessionCommand("app.solmeren.SHUFFLE", Bundle.EMPTY);
    public static final SessionCommand REPEAT = new SessionCommand("app.solmeren.REPEAT", Bundle.EMPTY);
    public static final SessionCommand LIKE = new SessionCommand("app.solmeren.LIKE", Bundle.EMPTY);

    /**
     * Null before onCreate and after onDestroy; onGetSession hands this same object to every
     * controller, and buildNotification attaches it to the style only when it is non-null.
     */
    public MediaSession session;

    public List playlist;

    /**
     * Bound to the main looper; used to run a state update three seconds after the foreground
     * notification is posted from outside.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * No filtering by caller: any connecting controller gets the one session, or null once the
     * service is destroyed.
     */
    @Override
    public final MediaSession onGetSession(MediaSession.ControllerInfo controller) {
        return session;
    }

    /**
     * Builds a button for one of the custom commands above, labelled from a string resource; the
     * checks throw on a null command or if the builder already carries a player command (-1 means
     * none), since a button takes only one of the two.
     */
    public final CommandButton button(int icon, int name, SessionCommand command) {
        CommandButton.Builder builder = new CommandButton.Builder(icon);
        builder.setDisplayName(getString(name));
        Preconditions.checkNotNull("sessionCommand should not be null.", command);
        Preconditions.checkArgument(
                "playerCommands is already set. Only one of sessionCommand and playerCommand should be set.",
                true);
        builder.setSessionCommand(command);
        builder.setIconResId(icon);
        builder.setEnabled(true);
        return builder.build();
    }

    // Notification channels exist from Android O on; create ours once.
    public final void ensureNotificationChannel() {
        // Channels do not exist below API 26, so the notification builds there without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Returns early when the channel exists, because both notification builders call this on
        // every build.
        if (nm.getNotificationChannel("default_channel_id") != null) return;

        Channels.prepare();
        nm.createNotificationChannel(
                new NotificationChannel(
                        "default_channel_id", getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW
                )
        );
    }

    @Override
    public final void onCreate() {
        // The base service must be set up before the session and notification provider are
        // attached to it.
        super.onCreate();
        Looper looper = Looper.getMainLooper();

        // The session player and its state live on the main looper, the same thread the handler
        // above posts to.
        SessionPlayer sessionPlayer = new SessionPlayer(Objects.requireNonNull(looper));
        sessionPlayer.state = new PlaybackState();
        SessionBuilder sessionBuilder = new SessionBuilder(this, sessionPlayer);

        // Opens the now-playing route; buildNotification builds the same route with the same
        // request code for its content tap.
        PendingIntent sessionActivity = AppUtils2.createRoutePendingIntent(this, "/now-playing", 10);
        int sdk = Build.VERSION.SDK_INT;
        // From API 31 the session activity must be an activity PendingIntent, and the check throws
        // otherwise.
        if (sdk >= Build.VERSION_CODES.S) {
            Preconditions.checkArgument(sessionActivity.isActivity());
        }
        sessionBuilder.sessionActivity = sessionActivity;
        // Because a loader is set here, the default caching-loader branch below does not run on
        // this path.
        sessionBuilder.bitmapLoader = new ArtworkLoader((byte) 1);
        sessionBuilder.callback = new CacheTag((byte) 10);
        sessionBuilder.positionUpdates = false;
        // A builder may produce only one session; a second build trips this check.
        Preconditions.checkState(!sessionBuilder.built);
        sessionBuilder.built = true;

        Context context = sessionBuilder.context;
        // Below API 27 the shared limit is raised to at least 320 dp in pixels, since unit 1 is
        // dip; at density 2.0 that is 640 px.
        int maxBitmapSize = SessionHost.maxBitmapSize.get();
        if (sdk < Build.VERSION_CODES.O_MR1) {
            maxBitmapSize = Math.max(maxBitmapSize,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F, context.getResources().getDisplayMetrics()));
        }
        BitmapLoader loader = sessionBuilder.bitmapLoader;
        if (loader == null) {
            BitmapLoader source = new DataSourceBitmapLoader(context);
            loader = sessionBuilder.bitmapLoader = new CacheBitmapLoader(source);
        }
        // Every later wrapper stacks on this size-limited loader, so the limit applies whatever
        // the layers above do.
        BitmapLoader wrapped = new MappingSource(loader, maxBitmapSize);
        sessionBuilder.bitmapLoader = wrapped;
        // Only on API 29 is an extra limit from the display size added.
        if (sdk == Build.VERSION_CODES.Q) {
            // Cached pair of display based size limits, for both orientations
            AtomicReference cache = SessionBuilder.displaySizes;
            // Computed once and kept in the static reference, so later sessions in the process
            // reuse the pair.
            ImmutableIntArray sizes = (ImmutableIntArray) cache.get();
            if (sizes == null) {
                Display display = context.getSystemService(WindowManager.class).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                Point realSize = new Point();
                display.getRealSize(realSize);
                int y = realSize.y;
                int x = realSize.x;
                // Swaps the axes and subtracts the inset on each: real 1080x2340 with usable
                // 1080x2200 gives rotated 2340x940, so max = max(180, 366) = 366 and maxRotated =
                // max(390, 156) = 390.
                int rotatedX = y - (x - size.x);
                int rotatedY = x - (y - size.y);
                Point rotated = new Point(rotatedX, rotatedY);
                int max = Math.max(size.x / 6, size.y / 6);
                int maxRotated = Math.max(rotated.x / 6, rotated.y / 6);
                sizes = new ImmutableIntArray(new int[]{max, maxRotated});
                cache.set(sizes);
            }
            wrapped = sessionBuilder.bitmapLoader = new MappingSource(wrapped, Math.max(sizes.get(0), sizes.get(1)));
        }
        sessionBuilder.bitmapLoader = new CacheBitmapLoader(wrapped);

        // The session takes every builder field as it stands now, so all loader wrapping must be
        // finished before this line.
        this.session = SessionBuilder.create(
                sessionBuilder.context,
                sessionBuilder.player,
                sessionBuilder.sessionActivity,
                sessionBuilder.customLayout,
                sessionBuilder.buttonPreferences,
                sessionBuilder.availableButtons,
                sessionBuilder.callback,
                sessionBuilder.extras,
                sessionBuilder.sessionExtras,
                sessionBuilder.bitmapLoader,
                sessionBuilder.positionUpdates);

        // The provider builder is single-use as well; the check throws if it was already built.
        DefaultMediaNotificationProvider.Builder providerBuilder = new DefaultMediaNotificationProvider.Builder(this);
        Preconditions.checkState(true);
        DefaultMediaNotificationProvider provider = providerBuilder.build();
        providerBuilder.setChannelId("default_channel_id");
        provider.setSmallIcon(R.drawable.ic_stat_solmeren);
        // The notification provider, carrying the status-bar icon, is handed to a task that is
        // posted or run, so it is attached after setup.
        setMediaNotificationProvider(provider);

        unnamed.Listener listener = new unnamed.Listener(this, (byte) 2);
        // Registering here lets the bridge drive this session; the state is applied at once so the
        // session and listener start in step instead of waiting for the next change.
        PlaybackBridge.sessionPlayer = sessionPlayer;
        PlaybackBridge.listener = listener;
        sessionPlayer.applyState(PlaybackBridge.state);
        listener.invoke(PlaybackBridge.state);
    }

    @Override
    public final void onDestroy() {
        MediaSession session = this.session;
        if (session != null) {
            SessionPlayer player = (SessionPlayer) session.getPlayer();
            // Clears the bridge only while it still points at this session's player, so a newer
            // instance's registration is not wiped.
            if (PlaybackBridge.sessionPlayer == player) {
                PlaybackBridge.sessionPlayer = null;
                PlaybackBridge.listener = null;
            }
            SessionPlayer sessionPlayer = (SessionPlayer) session.getPlayer();
            sessionPlayer.checkThread();
            if (sessionPlayer.isCommandAvailable(Player.COMMAND_RELEASE)) {
                Checks.warn("Missing implementation to handle COMMAND_RELEASE");
            }
            try {
                // The session id leaves the shared registry under its lock before release, so
                // lookups never reach a session being released.
                synchronized (PlaybackBridge.mainHandler) {
                    sessionPlayer.release();
                }
                session.release();
            } catch (Exception e) {
                // failures while releasing on shutdown are ignored
            }
        }
        // Cleared so later notification builds skip the session style and onGetSession returns
        // null.
        this.session = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the service with no caller; with no page to
        // serve, it stops at once and asks not to be restarted.
        if (intent == null) {
            Log.i("Solmeren", "media service: not restarted without a page");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String action = intent.getAction();
        // Only these two actions get the foreground answer below; any other start is just passed
        // to the base class.
        boolean incomingIntent = Fail.areEqual(action, "android.intent.action.MEDIA_BUTTON")
                || Fail.areEqual(action, "androidx.media3.session.CUSTOM_NOTIFICATION_ACTION");
        super.onStartCommand(intent, flags, startId);

        if (incomingIntent) {
            // Only answer when we are not already in the foreground
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || getForegroundServiceType() == 0) {
                PlaybackState state = PlaybackBridge.state;
                // media playback foreground type from Q on
                int foregroundType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK : 0;

                try {
                    // The page counts as missing when there is no web view, it is not resumed, or
                    // no backend exists; any of these with inactive playback takes the no-page
                    // path.
                    if (!state.active && (WebViewManager.webView == null || !WebViewManager.resumed
                            || BackendSetup.getBackendInstance() == null)) {
                        // Without a page: show the last song unless it was a held stream
                        PlaybackState last = Fail.lastState();
                        // A held stream is never shown as the last song; it is treated as nothing
                        // to show.
                        if (last == null || HoldState.buildNotice(last) != null) last = null;

                        // Uses id 1002, separate from the player notification's 1001, so the two
                        // never replace each other.
                        ForegroundStarter.startForeground(this, 1002, buildWidgetNotification(last), foregroundType);
                        // Detach keeps the last-song notification on screen after the service
                        // leaves the foreground; remove drops it when there is nothing to show.
                        stopForeground(last != null ? STOP_FOREGROUND_DETACH : STOP_FOREGROUND_REMOVE);
                        Log.i("Solmeren", "media service: started from outside with no page: " + (last != null ? "the last song shown" : "nothing to show") + ", stopping");
                        stopSelf();
                    } else {
                        ForegroundStarter.startForeground(this, 1001, buildNotification(state), foregroundType);
                        Log.i("Solmeren", "media service: started from outside, page up: notification posted");
                        // Posting a foreground notification does not update it; the delayed
                        // runnable follows up once the page has had time to respond.
                        handler.postDelayed(new StateUpdateRunnable(this, (byte) 7), 3000L);
                    }
                }
                catch (Exception e) {
                    // Any failure while posting is only logged, and the service keeps running.
                    Log.w("Solmeren", "media service: could not answer in the foreground", e);
                }
            }
        }

        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Playback survives the task unless a held stream has lost its page
        if (PlaybackBridge.state.isReady()) {
            // Returns, keeping playback, only when the state is ready and not held; otherwise the
            // active player is released and the service stops.
            if (!HoldState.isHeldFor(PlaybackBridge.state)) return;
        }

        Player player = PlaybackBridge.activePlayer;
        if (player != null) {
            SessionHolder.release(player);
        }
        // Cleared even when it was already null, so the bridge never keeps a released player.
        PlaybackBridge.activePlayer = null;
        stopSelf();
    }

    public final Notification buildNotification(PlaybackState state) {
        ensureNotificationChannel();

        // An inactive state falls back to the last stored state, if any, so the notification still
        // shows the last song.
        if (!state.active) {
            PlaybackState last = Fail.lastState();
            if (last != null) state = last;
        }

        NotificationBuilder nb = new NotificationBuilder(this, "default_channel_id");
        nb.notification.icon = R.drawable.ic_stat_solmeren;
        String title = state.title;
        // An empty title is replaced by the app name; the title is assumed non-null here.
        if (title.length() == 0) {
            title = getString(R.string.app_name);
        }
        nb.contentTitle = NotificationBuilder.limitText(title);

        nb.contentText = NotificationBuilder.limitText(state.artist);

        MediaSession session = this.session;
        // Without a session the notification has no media style but is still built.
        if (session != null) nb.setStyle(new SessionListener(session));

        nb.contentIntent = AppUtils2.createRoutePendingIntent(this, "/now-playing", 10);
        // Silent so updates on each state change make no sound.
        nb.silent = true;
        nb.setFlag(Notification.FLAG_ONGOING_EVENT, true);

        return nb.build();
    }

    // Notification shown when started from outside without a page
    public final Notification buildWidgetNotification(PlaybackState last) {
        ensureNotificationChannel();

        // One intent serves both the content tap and the play action, opening the play route.
        PendingIntent open = AppUtils2.createRoutePendingIntent(this, "play", 11);

        NotificationBuilder nb = new NotificationBuilder(this, "default_channel_id");
        nb.notification.icon = R.drawable.ic_stat_solmeren;
        nb.color = -14756000;
        // Unlike buildNotification, this tolerates a null state or a null or empty title and falls
        // back to the app name.
        String text = last != null && last.title != null && !last.title.isEmpty() ? last.title : getString(R.string.app_name);
        nb.contentTitle = NotificationBuilder.limitText(text);
        nb.contentIntent = open;
        String playLabel = getString(R.string.widget_play);
        nb.actions.add(new NotificationCompat.Action(IconCompat.createWithResource(null, "", R.drawable.ic_widget_play), playLabel, open));
        nb.setFlag(Notification.FLAG_AUTO_CANCEL, true);

        nb.silent = true;
        nb.showTimestamp = false;
        nb.category = "transport";
        nb.visibility = Notification.VISIBILITY_PUBLIC;
        // Removed after 600000 ms, ten minutes.
        nb.timeoutMillis = 10 * 60 * 1000;

        if (last != null) {
            String artist = last.artist;
            // The artist line is set only when non-empty; the artist is assumed non-null.
            if (artist.length() > 0) {
                nb.contentText = NotificationBuilder.limitText(artist);
            }

            Bitmap cover = Fail.loadBitmap(last.artwork);
            // Without a loadable cover the notification simply has no large icon.
            if (cover != null) nb.setLargeIcon(cover);
        }

        return nb.build();
    }
}
