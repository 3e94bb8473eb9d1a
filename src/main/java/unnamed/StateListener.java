/*
 * Lifecycle observer whose source is read according to kind. With kind 0 the source is an
 * ArgumentEntry array. With any other kind the source is a SavedStateHolder, whose state is
 * restored on the first ON_CREATE.
 */
package unnamed;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;

public final class StateListener implements StateObserver {
   public final byte kind;
   public final Object source;

   public StateListener(Object source, byte kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final void onStateChanged(LifecycleHost host, LifecycleEvent event) {

      byte currentKind = kind;
      Object currentSource = source;

      if (currentKind == 0) {
         new HashMap<>();
         ArgumentEntry[] entries = (ArgumentEntry[]) currentSource;
         if (entries.length > 0) {
            ArgumentEntry first = entries[0];
            throw null;
         }
         if (entries.length > 0) {
            ArgumentEntry first = entries[0];
            throw null;
         }
      } else {
         // Any event other than ON_CREATE goes to Checks.fail.
         if (event == LifecycleEvent.ON_CREATE) {
            // The observer removes itself so the restore runs only once per registration.
            host.lifecycle().removeObserver(this);
            SavedStateHolder holder = (SavedStateHolder) currentSource;
            if (!holder.restored) {
               Bundle restoredState = holder.registry.consumeRestored("androidx.lifecycle.internal.SavedStateHandlesProvider");
               // Starts empty, then adds the existing state and then the restored bundle; on a
               // duplicate key the restored value wins because the later putAll overwrites.
               Bundle merged = BundleFactory.bundleOf(Arrays.copyOf(new KeyValue[0], 0));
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
               StateHandle handle = (StateHandle) holder.handles.value();
            }
         } else {
            Checks.fail("Next event must be ON_CREATE, it was ", event);
         }
      }
   }
}
