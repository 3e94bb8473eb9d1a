/*
 * Runs one application-level action chosen by id. The actions cover process exit and app restart,
 * splash dismissal, system settings pages, cancelling a notification, widget refreshes, hold and
 * ongoing-notification updates, playback pause and state publishing, and trimming the embedded
 * Python host. Some cases post further MainTask ids, so the numbering is shared: 8 posts 1, and 16
 * and 17 post 15 and 14 after 300 ms to end the process. Ids with no case fall to a widget refresh
 * schedule.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.solmeren.SolmerenApp;
import app.solmeren.ListenWidget;
import app.solmeren.MainActivity;
import app.solmeren.OngoingService;

import com.chaquo.python.Python;

public final class MainTask implements Runnable {


    public final byte id;

    public MainTask(byte id) {
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 15: {
                System.exit(0);
                // System.exit does not return. This throw is reached only if it somehow does, and
                // it keeps the case from running into the next one.
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
            case 14: {
                System.exit(0);
                throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
            }
            case 13: {
                // splashShown limits this to once per process. The ready-once preference is
                // written even when no MainActivity is current.
                if (!MainActivity.splashShown) {
                    MainActivity.splashShown = true;
                    Activity act = WebViewManager.getCurrentActivity();
                    MainActivity mainActivity = (act instanceof MainActivity) ? (MainActivity) act : null;
                    if (mainActivity != null) {
                        mainActivity.hideSplash();
                    }
                    AppUtils2.getApp().getSharedPreferences("solmeren-app", Context.MODE_PRIVATE).edit().putBoolean("ready-once", true).apply();
                }
                return;
            }
            case 12: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean supported = false;
                    SolmerenApp ctx = AppUtils2.getApp();
                    AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
                    try {
                        supported = ((manager.isRequestPinAppWidgetSupported()) && (WidgetSupport.isProviderAvailable(manager, new ComponentName(ctx, ListenWidget.class)))) ? true : false;
                    } catch (Throwable ignored) {
                    }
                    if (supported) manager.requestPinAppWidget(new ComponentName(ctx, ListenWidget.class), null, null);
                }

                return;
            }
            case 11: {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + AppUtils2.getApp().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.getClass();
                try {
                    // Any failure to open the settings screen is logged and ignored.
                    AppUtils2.getApp().startActivity(intent);
                } catch (Throwable e) {
                    Log.w("Solmeren", "app settings did not open", e);
                }

                return;
            }
            case 10: {
                Intent intent;
                // API 26 and up opens the app's notification settings; older versions open the app
                // details page instead. Unlike case 11, a failure here is not caught.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", AppUtils2.getApp().getPackageName());
                } else {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + AppUtils2.getApp().getPackageName()));
                }

                intent.getClass();
                AppUtils2.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            case 9: {
                SolmerenApp ctx = AppUtils2.getApp();
                ctx.getSystemService(NotificationManager.class).cancel(2001);


                return;
            }
            case 8: {
                WidgetRenderer.scheduleRefresh();
                PlaybackBridge.mainHandler.post(new MainTask((byte) 1));
                return;
            }
            case 7: {
                // refreshScheduled is cleared first, then the widgets are redrawn; case 6 redraws
                // without touching the flag.
                WidgetRenderer.refreshScheduled = false;
                WidgetRenderer.refreshWidgets();
                return;
            }
            case 6: {
                WidgetRenderer.refreshWidgets();
                return;
            }
            case 5: {
                HoldState.scheduleExpiry(true);
                HoldState.reportHold();
                return;
            }
            case 4: {
                OngoingNotifier.notifyScheduled = false;
                OngoingNotifier.postNotification();
                return;
            }
            case 3: {
                // The ongoing service is stopped only when no items remain and a service instance
                // is known.
                if(OngoingNotifier.itemsByType.isEmpty()){
                    OngoingService service = OngoingNotifier.ongoingService;
                    if(service!=null) OngoingNotifier.stopOngoing(service);
                }
                return;
            }

            case 2: {
                PlaybackState cur = PlaybackBridge.state;
                long now = SystemClock.elapsedRealtime();
                // The clock is read once, so the stored position and the stored timestamp refer to
                // the same instant.
                PlaybackBridge.state = PlaybackState.copy(cur, PlaybackStatus.PAUSED, cur.positionAt(now), now, false, null, 261757);

                // The paused state goes to the media controller, if any, before the foreground
                // service is deactivated and a FlagTask is posted.
                SessionPlayer sessionPlayer = PlaybackBridge.sessionPlayer;
                if (sessionPlayer != null) {
                    sessionPlayer.updateState(PlaybackBridge.state);
                }
                ForegroundServiceController.setActive(false);
                WebViewManager.mainHandler.post(new FlagTask(false, (byte) 4));
                return;
            }
            case 1: {
                // Publishes the current state to the media sessionPlayer and the web listener,
                // skipping whichever is null.
                SessionPlayer sessionPlayer = PlaybackBridge.sessionPlayer;
                if (sessionPlayer != null) {
                    sessionPlayer.updateState(PlaybackBridge.state);
                }
                Listener webCallback = PlaybackBridge.listener;
                if (webCallback != null) {
                    webCallback.invoke(PlaybackBridge.state);
                }

                return;
            }
            case 17: {
                Context app = AppUtils2.getApp();
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                if (launch != null) {
                    // If the package manager returns no launch intent, nothing is stopped and the
                    // process stays alive.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PlaybackBridge.stopPlayback();
                    app.startActivity(launch);
                    WebAppBridge.mainHandler.postDelayed(new MainTask((byte) 14), 300L);
                }

                return;
            }
            case 16: {
                PlaybackBridge.stopPlayback();
                Activity act = WebViewManager.getCurrentActivity();
                if (act != null) {
                    act.finishAndRemoveTask();
                }
                // Exit is posted 300 ms later rather than run now, so finishAndRemoveTask is
                // called before the process ends.
                WebAppBridge.mainHandler.postDelayed(new MainTask((byte) 15), 300L);

                return;
            }
            case 0: {
                try {
                    // trim is called only once the Python runtime has started, and any error from
                    // it is swallowed.
                    if (Python.isStarted()) {
                        Python.getInstance().getModule("solmeren.shell.android.host").callAttr("trim");
                    }
                } catch (Throwable ignored) {
                }

                return;
            }
            default: {
                WidgetRenderer.scheduleRefresh();
                return;
            }
        }
    }
}
