/*
 * Watches whether a car app connection is reported by querying a content provider, with the work
 * run on a shared single-thread executor. The constructor queues an initial ConnectionTask.
 * refreshConnectionState re-queries the provider, records the result in connected, and runs the
 * listener only when the state flips and the monitor is not disposed.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CarConnectionMonitor {
   public static final Uri CAR_CONNECTION_URI = Uri.parse("content://androidx.car.app.connection");
   public final Context context;
   public final ConnectionListener listener;
   public final ExecutorService executor;
   public final ConnectionObserver observer;
   /**
    * Last state read from the provider; it starts false.
    */
   public final AtomicBoolean connected;
   /**
    * Once set, state changes no longer run the listener.
    */
   public final AtomicBoolean disposed;

   public CarConnectionMonitor(Context context, ConnectionListener listener) {
      this.context = context.getApplicationContext();
      this.listener = listener;
      ExecutorService shared;
      // One background thread is shared by all monitors
      synchronized (Preconditions.class) {
         shared = Preconditions.sharedExecutor;
         if (shared == null) {
            shared = Executors.newSingleThreadExecutor(new SimpleThreadFactory((byte) 1));
            Preconditions.sharedExecutor = shared;
         }
      }
      this.executor = shared;
      this.observer = new ConnectionObserver(this, (byte) 0);
      this.connected = new AtomicBoolean();
      this.disposed = new AtomicBoolean();
      this.executor.execute(new ConnectionTask(this, (byte) 1));
   }

   public final void refreshConnectionState() {
      boolean wasConnected = this.connected.get();
      boolean connectedNow = false;

      try {
         Cursor cursor = this.context.getContentResolver().query(CAR_CONNECTION_URI, new String[]{"CarConnectionState"}, null, null, null);
         if (cursor != null) {
            boolean state = false;
            try {
               int columnIndex = cursor.getColumnIndex("CarConnectionState");
               // A missing column or an empty cursor leaves the state false.
               if (columnIndex != -1 && cursor.moveToNext()) {
                  state = cursor.getInt(columnIndex) != 0;
               }
            } catch (Throwable error) {
               // The cursor is closed on error as well, with any close failure attached as
               // suppressed. The rethrow then lands in the outer catch, so the state counts as not
               // connected.
               try {
                  cursor.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
               throw error;
            }
            cursor.close();
            connectedNow = state;
         }
      } catch (Exception ignored) {
      }

      // Any failure counts as disconnected, which can itself trigger a change callback if the
      // previous state was connected.
      this.connected.set(connectedNow);
      // Example: true followed by false runs the listener, while false followed by false does not.
      if (wasConnected != connectedNow && !this.disposed.get()) {
         this.listener.run();
      }

   }
}
