/*
 * One Function0 whose work depends on kind. Kind 0 is the retry action of MainActivity's
 * old-WebView message: it opens the store page of the WebView package (second) so the user can
 * update it, falling back to the web store page. Kind 1 is the retry of its backend-failure
 * message: it clears the start guard and the failure and recreates the activity (first), whose
 * onCreate starts the backend again and waits for the page. Kind 2 is UpdateCheck's job body:
 * first is the UpdateCheck, second its JobParameters. Kind 3 (JsResultHandler) hands the sign-in
 * result (first) to the backend and sends its JSON answer as the reply to the bridge call id
 * (second).
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.chaquo.python.Python;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.solmeren.MainActivity;
import app.solmeren.UpdateCheck;

import org.json.JSONObject;

public final class SignInCallback implements Function0<Unit> {
    public final Object first;
    public final Object second;
    public final byte kind;

    public SignInCallback(Object first, Object second, byte kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        if (this.kind == 2) {
            // The update check runs on its own thread; whatever happens, the job is then reported
            // finished without a reschedule, since the job is periodic anyway.
            UpdateCheck check = (UpdateCheck) this.first;
            try {
                check.checkForUpdate();
            } catch (Throwable e) {
                Log.w("Solmeren", "update check failed", e);
            }
            check.jobFinished((JobParameters) this.second, false);
            return Unit.INSTANCE;
        }
        if (this.kind == 3) {
            // Runs on the solmeren-sign-in thread, since the backend call blocks. A failing backend
            // call is reported as {"signed_in":false,"error":message}.
            String reply;
            try {
                reply = Python.getInstance().getModule("solmeren.shell.android.host")
                        .callAttr("sign_in", this.first.toString()).toString();
            } catch (Throwable e) {
                Log.w("Solmeren", "sign-in: the backend refused", e);
                reply = "{\"signed_in\":false,\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            WebAppBridge.sendReply((String) this.second, reply);
            return Unit.INSTANCE;
        }
        if (this.kind == 1) {
            BackendSetup.initialized = false;
            BackendSetup.provider.setValue(BackendStarting.INSTANCE);
            ((MainActivity) this.first).recreate();
            return Unit.INSTANCE;
        }
        if (this.kind != 0) {
            throw new UnsupportedOperationException("SignInCallback kind " + this.kind);
        }
        MainActivity activity = (MainActivity) this.first;
        String packageName = (String) this.second;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            WebViewManager.openExternal(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        return Unit.INSTANCE;
    }
}
