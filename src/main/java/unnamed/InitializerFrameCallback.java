/*
 * Runs a startup initializer on the next Choreographer frame, with the application context it was
 * given.
 */
package unnamed;

import android.content.Context;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

public final class InitializerFrameCallback implements Choreographer.FrameCallback {
    public final ProfileInstallerInitializer initializer;
    public final Context context;

    public InitializerFrameCallback(ProfileInstallerInitializer initializer, Context context) {
        this.initializer = initializer;
        this.context = context;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        this.initializer.create(this.context);
    }
}
