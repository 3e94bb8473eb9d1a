/*
 * Prepares the backend's environment. buildDeviceInfo gathers storage paths and device facts as
 * JSON. unpackBundle copies the bundled resource asset into files/bundle only when the installed
 * app version stamp changes. startBackend starts the backend thread running TaskRunner, guarded by
 * the initialized flag. getBackendInstance reads the shared lazy provider and yields ReadyInfo
 * only once that provider holds a ServiceHolder.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.io.ByteStreamsKt;

import org.json.JSONException;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;

public abstract class BackendSetup {
    /**
     * Shared lazy provider; any value other than a ServiceHolder counts as not ready.
     */
    public static final MutableStateFlow<Object> provider = StateFlowKt.MutableStateFlow(BackendStarting.INSTANCE);

    public static final MutableStateFlow<Object> defaultProvider = provider;
    public static volatile boolean initialized;

    /**
     * The music directory falls back to internal storage when getExternalFilesDir returns null.
     * The locale is language_COUNTRY plus ".UTF-8", e.g. en_US.UTF-8. abi is the first supported
     * ABI, or an empty string when none is listed.
     */
    public static JSONObject buildDeviceInfo(Context context) throws JSONException {
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir == null) musicDir = context.getFilesDir();
        musicDir = new File(musicDir, "Solmeren");
        Locale locale = Locale.getDefault();
        JSONObject result = new JSONObject()
                .put("data_dir", new File(context.getFilesDir(), "data").getPath())
                .put("music_dir", musicDir.getPath())
                .put("bundle_dir", new File(context.getFilesDir(), "bundle").getPath())
                .put("native_dir", context.getApplicationInfo().nativeLibraryDir)
                .put("cache_dir", context.getCacheDir().getPath())
                .put("time_zone", TimeZone.getDefault().getID())
                .put("locale", locale.getLanguage() + "_" + locale.getCountry() + ".UTF-8");
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis.length == 0 ? null : abis[0];
        result = result
                .put("abi", abi == null ? "" : abi)
                .put("low_ram", context.getSystemService(ActivityManager.class).isLowRamDevice());
        result.getClass();
        return result;
    }

    /**
     * Returns null until the provider's value is a ServiceHolder.
     */
    public static ReadyInfo getBackendInstance() {
        Object value = provider.getValue();
        if (!(value instanceof ServiceHolder)) value = null;
        ServiceHolder holder = (ServiceHolder) value;
        return holder != null ? holder.info : null;
    }

    /**
     * The flag is set before the thread starts, so later calls return at once even if the thread
     * later fails.
     */
    public static void startBackend(ContextWrapper contextWrapper) {
        if (initialized) return;
        initialized = true;
        Context context = contextWrapper.getApplicationContext();
        AppUtils2.startNamedThread("solmeren-backend", new TaskRunner(context, (byte) 0), 21);
    }

    /**
     * The stamp is the version code and last update time joined by a colon, e.g. "42:123456". Data
     * is written to a .part file and then renamed, so the final file is never left half-written.
     * The stamp is written last, so an interrupted unpack is redone on the next call.
     */
    public static void unpackBundle(Context context) throws PackageManager.NameNotFoundException, IOException {
        File bundleDir = new File(context.getFilesDir(), "bundle");
        bundleDir.mkdirs();
        File resDest = new File(bundleDir, "solmeren.res");
        File stampFile = new File(bundleDir, "version");
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.getClass();
        String stamp = (Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode) + ":"
                + info.lastUpdateTime;
        // Skip when the unpacked bundle matches the installed app version.
        if (resDest.isFile() && stampFile.isFile() && AppUtils.readFileText(stampFile).equals(stamp)) return;
        File partFile = new File(bundleDir, "solmeren.res.part");
        InputStream input = context.getAssets().open("solmeren.res");
        try {
            FileOutputStream output = new FileOutputStream(partFile);
            try {
                input.getClass();
                ByteStreamsKt.copyTo(input, output, 8192);
            } catch (Throwable e) {
                // The stream is closed with the original failure attached, and that failure is
                // rethrown.
                AppUtils2.closeWithFailure(output, e);
                throw e;
            }
            output.close();
        } catch (Throwable e) {
            AppUtils2.closeWithFailure(input, e);
            throw e;
        }
        input.close();
        // If the rename fails, the existing destination is deleted and the rename is tried once
        // more.
        if (!partFile.renameTo(resDest)) {
            resDest.delete();
            partFile.renameTo(resDest);
        }
        AppUtils.writeFileText(stampFile, stamp);
    }
}
