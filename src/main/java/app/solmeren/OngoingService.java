/*
 * Foreground service behind the ongoing notification built by OngoingNotifier. Each start
 * registers the service in OngoingNotifier.ongoingService and goes foreground showing the first
 * present item; with no item it stops again. When going foreground fails or the system foreground
 * time limit is reached, "spent-at" is stamped in the "solmeren-ongoing" preferences.
 */
package app.solmeren;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import kotlin.Pair;
import androidx.core.app.ServiceCompat;
import unnamed.OngoingNotifier;
import unnamed.AppUtils2;

public final class OngoingService extends Service {
  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    OngoingNotifier.starting = false;
    OngoingNotifier.ongoingService = this;
    Pair item = OngoingNotifier.firstPresentEntry(OngoingNotifier.itemsByType);
    try {
      // Uses the data-sync foreground type on API 29 and above, and no type below.
      ServiceCompat.startForeground(
          this,
          4001,
          OngoingNotifier.buildNotification(item),
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
              ? ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
              : 0);
      OngoingNotifier.lastNotifyElapsed = SystemClock.elapsedRealtime();
      // With an item the service stays running; with none it falls through to stopOngoing once the
      // notification is up.
      if (item != null) return Service.START_NOT_STICKY;
    } catch (Exception e) {
      Log.w("Solmeren", "ongoing: could not go to the foreground", e);
      // Recording "spent-at" lets MainActivity.onStart clear it when the app is opened again.
      AppUtils2.getApp()
          .getSharedPreferences("solmeren-ongoing", MODE_PRIVATE)
          .edit()
          .putLong("spent-at", System.currentTimeMillis())
          .apply();
      OngoingNotifier.ongoingService = null;
      stopSelf();
      return Service.START_NOT_STICKY;
    }
    // Nothing to show any more
    OngoingNotifier.stopOngoing(this);
    return Service.START_NOT_STICKY;
  }

  // Called once the system's foreground time for the day has run out.
  @Override
  public final void onTimeout(int startId, int fgsType) {
    Log.w("Solmeren", "ongoing: Android's time for today is up; stopping until Solmeren is opened again");
    AppUtils2.getApp()
        .getSharedPreferences("solmeren-ongoing", MODE_PRIVATE)
        .edit()
        .putLong("spent-at", System.currentTimeMillis())
        .apply();
    // Stamps the time the same way as a failed start, then stops.
    OngoingNotifier.stopOngoing(this);
  }

  @Override
  public final void onDestroy() {
    // Only clears the static if no newer instance has replaced it.
    if (OngoingNotifier.ongoingService == this) OngoingNotifier.ongoingService = null;
    super.onDestroy();
  }
}
