/*
 * Turns one Bundle sent by a controller into the object it stands for; kind 2 reads a MediaItem.
 */
package unnamed;

import android.os.Bundle;

import androidx.media3.common.MediaItem;

import com.google.common.base.Function;

public final class BundleParser implements Function {
    public final ConnectedController controllerInfo;
    public final byte kind;

    public BundleParser(ConnectedController controllerInfo, byte kind) {
        this.controllerInfo = controllerInfo;
        this.kind = kind;
    }

    @Override
    public Object apply(Object bundle) {
        return MediaItem.fromBundle((Bundle) bundle);
    }
}
