/*
 * The coroutine MainActivity starts in its lifecycle scope. It waits until the backend provider
 * leaves its initial BackendStarting value; with a ServiceHolder it opens the backend page in the
 * WebView (unless a retained WebView already shows a page), with a StartupFailure it shows the
 * reason on the message overlay.
 */
package unnamed;

import android.webkit.WebView;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.FlowKt;

import app.solmeren.MainActivity;

public final class ActivityJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final byte kind;
    public int label;

    public ActivityJob(MainActivity activity, Continuation continuation, byte kind) {
        super(2, continuation);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new ActivityJob(this.activity, completion, this.kind);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((ActivityJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                this.label = 1;
                result = FlowKt.first(BackendSetup.provider, new NotDefault(), this);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        if (result instanceof ServiceHolder) {
            WebView view = WebViewManager.webView;
            if (view != null && view.getUrl() == null) {
                WebViewManager.pendingUrl = ((ServiceHolder) result).info.url;
                view.loadUrl(((ServiceHolder) result).info.url);
            }
        } else if (result instanceof StartupFailure) {
            // The retry button (SignInCallback kind 1) clears the failure and starts the backend again.
            this.activity.showMessage(((StartupFailure) result).reason, this.activity.getString(app.solmeren.R.string.start_retry), new SignInCallback(this.activity, null, (byte) 1));
        }
        return Unit.INSTANCE;
    }

    /** Predicate for FlowKt.first: any value other than the initial BackendStarting. */
    static final class NotDefault implements Function2<Object, Object, Object> {
        @Override
        public Object invoke(Object value, Object continuation) {
            return Boolean.valueOf(!(value instanceof BackendStarting));
        }
    }
}
