/*
 * Runs one of three callbacks chosen by type, with data, extra and code as its arguments. Type 0
 * reports an intent-sender failure as an activity result. Type 1 notifies a set of listener
 * holders. Any other type forwards a session command result to the session binder; the
 * three-argument constructor uses type 2.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.RemoteException;

import androidx.media3.common.util.Log;
import androidx.media3.session.SessionResult;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;

public final class ActionRunnable implements Runnable {

	public final byte type;

	public final Object data;
	public final Object extra;
	public final int code;

	public ActionRunnable(MediaSessionImpl data, ListenableFuture extra, int code) {
		this.type = 2;
		this.data = data;
		this.extra = extra;
		this.code = code;
	}

	public ActionRunnable(Object data, int code, Object extra, byte type) {
		this.type = type;
		this.data = data;
		this.code = code;
		this.extra = extra;
	}

	@Override
	public void run() {
		byte b = type;
		int i = code;
		Object extra = this.extra;
		Object data = this.data;
		switch (b) {
			case 0: {
				LauncherRegistry registry = (LauncherRegistry) data;
				IntentSender.SendIntentException e = (IntentSender.SendIntentException) extra;
				// code is passed as the first argument and 0 as the second, and the intent carries
				// the failure under the send-exception extra.
				registry.dispatchResult(i, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").
						putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e));
				return;
			}
			case 1: {
				CopyOnWriteArraySet<ListenerHolder> holders = (CopyOnWriteArraySet<ListenerHolder>) data;
				FutureHandler futureHandler = (FutureHandler) extra;
				for (ListenerHolder holder : holders) {
					// Released holders are skipped. A code of -1 adds no flag, but the holder is
					// still marked and invoked.
					if (!holder.released) {
						if (i != -1) {
							holder.flagsBuilder.add(i);
						}
						holder.needsIterationFinishedEvent = true;
						futureHandler.invoke(holder.listener);
					}
				}
				return;
			}
			default: {
				MediaSessionImpl mediaSessionImpl = (MediaSessionImpl) data;
				ListenableFuture future = (ListenableFuture) extra;
				SessionResult result;
				// A cancelled future becomes result 1, and a failed or interrupted one becomes -1,
				// so the binder always gets a result even when the future fails.
				try {
					result = (SessionResult) future.get();
					Preconditions.checkNotNull("SessionResult must not be null", result);
				} catch (CancellationException e2) {
					Log.w("MCImplBase", "Session operation cancelled", e2);
					result = new SessionResult(1);
				} catch (ExecutionException | InterruptedException e2) {
					Log.w("MCImplBase", "Session operation failed", e2);
					result = new SessionResult(-1);
				}
				ActionResult binder = mediaSessionImpl.sessionBinder;
				// With no binder the result is dropped, and a RemoteException on send is only
				// logged.
				if (binder != null) {
					try {
						binder.onControllerResult(mediaSessionImpl.controllerStub, i, result.toBundle());
					} catch (RemoteException e) {
						Log.w("MCImplBase", "Error in sending");
					}
				}
			}
		}
	}
}
