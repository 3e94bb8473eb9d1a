/*
 * Lifecycle observer whose source is read according to kind. With kind 0 the source is an
 * ArgumentEntry array. With any other kind the source is a SavedStateHolder, whose state is
 * restored on the first ON_CREATE.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.SavedStateHandlesVM;

import java.util.Arrays;
import java.util.HashMap;

public final class StateListener implements LifecycleEventObserver {
   public final byte kind;
   public final Object source;

   public StateListener(Object source, byte kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final void onStateChanged(LifecycleOwner host, Lifecycle.Event event) {

      byte currentKind = kind;
      Object currentSource = source;

      if (currentKind == 0) {
         new HashMap<>();
         GeneratedAdapter[] entries = (GeneratedAdapter[]) currentSource;
         if (entries.length > 0) {
            GeneratedAdapter first = entries[0];
            throw null;
         }
         if (entries.length > 0) {
            GeneratedAdapter first = entries[0];
            throw null;
         }
      } else {
         // Any event other than ON_CREATE throws IllegalStateException.
         if (event == Lifecycle.Event.ON_CREATE) {
            // The observer removes itself so the restore runs only once per registration.
            host.getLifecycle().removeObserver(this);
            SavedStateHolder holder = (SavedStateHolder) currentSource;
            if (!holder.restored) {
               Bundle restoredState = holder.registry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider");
               // Starts empty, then adds the existing state and then the restored bundle; on a
               // duplicate key the restored value wins because the later putAll overwrites.
               Bundle merged = new Bundle(0);
               Bundle previous = holder.state;
               if (previous != null) {
                  merged.putAll(previous);
               }

               if (restoredState != null) {
                  merged.putAll(restoredState);
               }

               holder.state = merged;
               // Marking the holder restored stops a later call from merging again.
               holder.restored = true;
               SavedStateHandlesVM handle = (SavedStateHandlesVM) holder.handles.getValue();
            }
         } else {
            throw new IllegalStateException("Next event must be ON_CREATE, it was " + event);
         }
      }
   }
}
