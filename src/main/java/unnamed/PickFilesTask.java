/*
 * Background job for the widget picks (kind 1): downloads the cover of each missing pick, saves it
 * as <key>.png in the picks directory and hands the bitmap to the picks cache on the main thread,
 * then deletes every png in the directory whose name is not kept. A cover that fails to load is
 * skipped; the widgets are refreshed once the job is done.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PickFilesTask implements Function0<Unit> {
    public final List<WidgetPick> picks;
    public final File dir;
    public final Set<String> keepNames;
    public final byte kind;

    public PickFilesTask(List<WidgetPick> picks, File dir, Set<String> keepNames, byte kind) {
        this.picks = picks;
        this.dir = dir;
        this.keepNames = keepNames;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        for (WidgetPick pick : picks) {
            // 320 is the size the other cover loads use.
            Bitmap bitmap = AppUtils2.loadBitmap(320, pick.cover);
            if (bitmap == null) {
                continue;
            }
            String key = WidgetPicksLoader.makePickKey(pick);
            try (FileOutputStream out = new FileOutputStream(new File(dir, key.concat(".png")))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Throwable ignored) {
            }
            // Opcode 16 is Task's default branch, which caches the bitmap under the key.
            WidgetPicksLoader.mainHandler.post(new Task(key, bitmap, (byte) 16));
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".png") && !keepNames.contains(file.getName())) {
                    file.delete();
                }
            }
        }
        WidgetPicksLoader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WidgetRenderer.scheduleRefresh();
            }
        });
        return Unit.INSTANCE;
    }
}
