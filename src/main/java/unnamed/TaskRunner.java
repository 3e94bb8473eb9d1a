/*
 * Runs one of three jobs when invoked, chosen by kind, with input as that job's input. Kind
 * 0 starts the embedded Python interpreter if needed and asks the host module to start the
 * backend. It stores a ServiceHolder or StartupFailure in BackendSetup.provider, and on success
 * starts two helper threads, each at most once per process. Kind 1 wraps a DeferredSource in a
 * DeferredWrapper and returns it. Any other kind loads a cover image by its string key, caches it
 * as a JPEG in the app's files directory and posts a CoverUpdate to the widget's main handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.chaquo.python.Python;
import com.chaquo.python.android.AndroidPlatform;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.json.JSONObject;

public final class TaskRunner implements Function0 {
    // selects which task invoke() runs
    public final byte kind;
    /**
     * Input for the job: a Context for kind 0, a DeferredSource for kind 1 and a String key
     * otherwise; the casts in invoke throw ClassCastException on any other type.
     */
    public final Object input;

    public TaskRunner(Object input, byte kind) {
        this.kind = kind;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // starts the embedded Python backend and publishes the outcome
                Context context = (Context) this.input;
                // One start time backs both logged durations, so the Python figure is included in
                // the total one.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                MutableStateFlow<Object> state = BackendSetup.provider;
                Object result;
                try {
                    // The guard lets this job run again in the same process without starting the
                    // interpreter a second time.
                    if (!Python.isStarted()) {
                        Python.start(new AndroidPlatform(context));
                    }
                    long pythonStartMs = SystemClock.elapsedRealtime() - elapsedRealtime;
                    BackendSetup.unpackBundle(context);
                    String reply = Python.getInstance().getModule("solmeren.shell.android.host").callAttr("start", BackendSetup.buildDeviceInfo(context).toString()).toString();
                    JSONObject json = new JSONObject(reply);
                    // optBoolean yields false when ok is missing or not a boolean, so such a reply
                    // becomes a failure with a fixed reason.
                    if (json.optBoolean("ok")) {
                        Log.i("Solmeren", "backend up in " + (SystemClock.elapsedRealtime() - elapsedRealtime) + " ms (Python " + pythonStartMs + " ms)");
                        // getInt and getString throw when a key is missing; the catch below turns
                        // that into a StartupFailure carrying the exception message.
                        int port = json.getInt("port");
                        String url = json.getString("url");
                        String localUrl = "http://127.0.0.1:" + port;
                        String token = json.getString("token");
                        ReadyInfo readyInfo = new ReadyInfo(url, localUrl, token);
                        result = new ServiceHolder(readyInfo);
                    } else {
                        result = new StartupFailure("the backend did not answer");
                    }
                } catch (Throwable start) {
                    Log.e("Solmeren", "the backend could not start", start);
                    String message = start.getMessage();
                    // An exception without a message is named by its class, e.g. a bare
                    // NullPointerException gives the reason NullPointerException.
                    String reason = message == null ? start.getClass().getSimpleName() : message;
                    result = new StartupFailure(reason);
                }
                state.setValue(result);
                // The helper threads start only when the stored value is a ServiceHolder; each
                // flag is set before its thread starts, so a later successful start launches no
                // second copy.
                if (BackendSetup.provider.getValue() instanceof ServiceHolder) {
                    if (!HoldState.ownerHoldStarted) {
                        HoldState.ownerHoldStarted = true;
                        AppUtils2.startNamedThread("solmeren-owner-hold", new WorkerTask((byte) 7), 23);
                    }
                    if (!HoldState.deviceWatchStarted) {
                        HoldState.deviceWatchStarted = true;
                        AppUtils2.startNamedThread("solmeren-devices", new WorkerTask((byte) 1), 23);
                    }
                }
                return Unit.INSTANCE;
            }
            case 1:
                return new DeferredWrapper((DeferredSource) this.input);
            default: {
                String coverKey = (String) this.input;
                Object unit = Unit.INSTANCE;
                Bitmap cover = AppUtils2.loadBitmap(320, coverKey);
                if (cover == null) {
                    return unit;
                }
                Integer dominantColor = AppUtils.dominantColor(cover);
                Bitmap blurredBackground = WidgetRenderer.createBlurredBackground(cover);
                // the cover is cached best effort: any failure while writing it is ignored
                try {
                    File filesDir = AppUtils2.getApp().getFilesDir();
                    // The JPEG goes to last-cover.jpg.part and is renamed only after the stream is
                    // closed, so the final name is never written to directly.
                    String path = new File(filesDir, "last-cover.jpg").getPath() + ".part";
                    File partFile = new File(path);
                    FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                    try {
                        cover.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                    } catch (Throwable compressError) {
                        // The stream is closed with the compress error attached before that error
                        // is rethrown to the outer catch.
                        AppUtils2.closeWithFailure(fileOutputStream, compressError);
                        throw compressError;
                    }
                    fileOutputStream.close();
                    partFile.renameTo(new File(AppUtils2.getApp().getFilesDir(), "last-cover.jpg"));
                    AppUtils2.getApp().getSharedPreferences("solmeren-last-played", 0).edit().putString("coverKey", coverKey).apply();
                } catch (Throwable ignored) {
                }
                // The update is posted even when caching failed, using the bitmap already in
                // memory.
                WidgetRenderer.mainHandler.post(new CoverUpdate(coverKey, cover, dominantColor, blurredBackground));
                return unit;
            }
        }
    }
}
