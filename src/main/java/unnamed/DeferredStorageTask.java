/*
 * A download parked on MainActivity while the storage permission is asked. Once the answer comes,
 * granted or not, invoke queues the save on the download executor; without the permission the
 * save falls back to the app's own folder.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredStorageTask implements Function0<Unit> {
    public final String url;
    public final String fileName;
    public final String hintedMime;
    public final byte kind;

    public DeferredStorageTask(String url, String fileName, String hintedMime, byte kind) {
        this.url = url;
        this.fileName = fileName;
        this.hintedMime = hintedMime;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        DownloadSaver.ioExecutor.execute(new StoragePermissionTask(this.url, this.fileName, this.hintedMime, (byte) 1));
        return Unit.INSTANCE;
    }
}
