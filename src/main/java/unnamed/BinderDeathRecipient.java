/*
 * When the remote binder dies, queues a StateUpdateRunnable in mode 4 on the application looper
 * instead of acting on the thread that delivers the death notice. A missing session holder throws
 * here.
 */
package unnamed;

import android.os.IBinder;

import java.util.Objects;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {

    public final MediaSessionImpl owner;

    public BinderDeathRecipient(MediaSessionImpl mediaSessionImplBase) {
        owner = mediaSessionImplBase;
    }

    @Override
    public final void binderDied() {
        SessionHolder sessionHolder = owner.holder;
        Objects.requireNonNull(sessionHolder);

        sessionHolder.runOnApplicationLooper(new StateUpdateRunnable(sessionHolder, (byte) 4));
    }
}
