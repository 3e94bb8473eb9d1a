/*
 * A Quick Settings tile that opens MainActivity on its "listen" route. On a locked device a tap
 * first asks for unlock and passes a StateUpdateRunnable to run afterwards; otherwise it calls
 * openListen directly. On API 34+ startActivityAndCollapse takes a PendingIntent, so the intent is
 * wrapped in one; earlier versions pass the Intent itself.
 */
package app.solmeren;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.PlatformCalls;
import unnamed.StateUpdateRunnable;

public final class ListenTile extends TileService {
    /**
     * FLAG_UPDATE_CURRENT keeps a single PendingIntent for this request code and refreshes its
     * extras when it is reused.
     */
    private static final int REQUEST_CODE = 27;
    public static final int initialValue;

    static {
        initialValue = 0;
    }

    // Starts the app on its listen screen and collapses the shade.
    public void openListen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // NEW_TASK is needed to start an activity from a service, and SINGLE_TOP reuses the
            // activity when it is already on top.
            Intent intent = new Intent(this, MainActivity.class).setAction("app.solmeren.ROUTE").putExtra("route", "listen").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent activity = PendingIntent.getActivity(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            startActivityAndCollapse(activity);
            return;
        }
        startActivityAndCollapse(new Intent(this, MainActivity.class).setAction("app.solmeren.ROUTE").putExtra("route", "listen").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onClick() {
        if (isLocked()) {
            unlockAndRun(new StateUpdateRunnable(this, (byte) 3));
        } else {
            openListen();
        }
    }

    // Not bound to the playback state: the tile always shows the same label.
    @Override
    public void onStartListening() {
        Tile qsTile = getQsTile();
        // The tile can be null when it is not bound; then nothing is updated.
        if (qsTile == null) return;
        qsTile.setState(Tile.STATE_INACTIVE);
        qsTile.setLabel(getString(R.string.widget_listen_label));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCalls.applySubtitle(qsTile);
        }
        // The state, label and subtitle only reach the system UI once updateTile is called.
        qsTile.updateTile();
    }
}
