/*
 * Bundles many small jobs into one Runnable: a byte opcode picks the branch in run, and the two
 * Object fields carry that branch's inputs, cast to whatever types the branch expects. The jobs
 * cover media session wiring, reporting saved files to the WebView page and the user, removing a
 * view from the activity frame, evaluating JavaScript, and storing widget picks and their bitmaps.
 * The session wiring registers controller callbacks, attaches a player and builds its initial
 * state, and forwards commands, media buttons and custom command results. The task keeps no state
 * beyond its three final fields, so everything it changes lives in the objects and static holders
 * it is given. Any throwable from a branch, checked ones included, leaves run unchanged.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.session.MediaSessionService;

import app.solmeren.MainActivity;
import app.solmeren.PlaybackService;
import app.solmeren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Log;
import androidx.media3.session.SessionResult;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A runnable that performs one of several small tasks, selected by {@link #opcode}.
 */
public final class Task implements Runnable {
	/**
	 * Picks the branch in run; 0 to 15 have their own cases and any other value falls to the
	 * default branch.
	 */
	public final byte opcode;
	/**
	 * Inputs for the chosen branch; run casts them to that branch's types, so a mismatched pair
	 * ends in a ClassCastException thrown out of run.
	 */
	public final Object first;
	public final Object second;

	/**
	 * Always builds an opcode 8 task, whose branch only runs block; the controller info argument
	 * is not kept.
	 */
	public Task(SessionHost host, ConnectedController controllerInfo, Runnable block) {
		this.opcode = 8;
		this.first = host;
		this.second = block;
	}

	/**
	 * The caller must pair the opcode with first and second values of the types its case casts to.
	 */
	public Task(Object first, Object second, byte opcode) {
		this.opcode = opcode;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		// The catch around the switch passes every throwable on through rethrow, so checked
		// exceptions such as the JSONException that JSONObject.put declares need no throws clause
		// on run.
		try {
			switch (opcode) {
				// Register a new observer for the deferred value.
				case 0: {
					LifecycleOwner lifecycleOwner = (LifecycleOwner)first;
					BackPressDispatcher backPressDispatcher = (BackPressDispatcher)second;
					lifecycleOwner.getLifecycle().addObserver(new BackCallbackObserver(backPressDispatcher, (ComponentActivity)lifecycleOwner));
					return;
				}
				case 1: {
					((TaskDispatcher)first).processQueue((ControllerRecord)second);
					return;
				}
				// Report the saved file to the page, then show the result as a toast or a notification.
				case 2: {
					String urlValue = (String)first;
					SavedFile savedFileValue = (SavedFile)second;
					// ok is false and name is empty when no file was saved, so the page hears
					// about failures as well as successes.
					JSONObject detail = new JSONObject()
						.put("url", urlValue)
						.put("ok", savedFileValue != null)
						.put("name", savedFileValue != null ? savedFileValue.name : "");
					// The JSON object's toString gives an object literal that is spliced straight
					// into the script as the event detail.
					WebViewManager.postWebAction("window.dispatchEvent(new CustomEvent('solmeren:file-saved',{detail:" + detail + "}))", null);
					if (savedFileValue == null) {
						Context appContext = AppUtils2.getApp();
						Toast.makeText(appContext, Preconditions.getString(R.string.save_failed, "saveFailed"), Toast.LENGTH_SHORT).show();
					} else {
						Context appContext = AppUtils2.getApp();
						boolean pictures = savedFileValue.pictures;
						String message = Preconditions.getString(pictures ? R.string.saved_pictures : R.string.saved_downloads, pictures ? "savedPictures" : "savedDownloads");
						// Without permission to post notifications, the saved message falls back
						// to a short toast.
						if (!UpdateNotifier.canPostNotifications()) {
							Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
						} else {
							UpdateNotifier.createChannel(2, "saved", Preconditions.getString(R.string.saved_channel, "savedChannel"));
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
							// from the application context, and the read grant lets the viewing
							// app open the saved uri.
							Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(savedFileValue.uri, savedFileValue.mimeType).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// The counter cycles request codes through 0 to 49; for example
							// counter 53 gives 3, so the pending intent uses 903 and the
							// notification id 5003, and a later save with the same remainder
							// replaces that notification and updates its intent.
							int requestCode = NotificationIds.counter++ % 50;
							PendingIntent pendingIntent = PendingIntent.getActivity(appContext, requestCode + 900, view, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
							NotificationBuilder builder = new NotificationBuilder(appContext, "saved");
							builder.notification.icon = R.drawable.ic_stat_solmeren;
							builder.color = -14756000;
							builder.contentTitle = NotificationBuilder.limitText(savedFileValue.name);
							builder.contentText = NotificationBuilder.limitText(message);
							builder.contentIntent = pendingIntent;
							// Auto cancel dismisses the notification once its tap opens the file.
							builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
							builder.localOnly = true;
							builder.category = "status";
							Notification notification = builder.build();
							try {
								// Failures while posting are swallowed, so the save report never
								// fails because of the notification.
								appContext.getSystemService(NotificationManager.class).notify(requestCode + 5000, notification);
							} catch (Throwable ignored) {}
						}
					}
					return;
				}
				// Remove the view from the activity's frame.
				case 3: {
					MainActivity mainActivity = (MainActivity)first;
					View viewValue = (View)second;
					ViewGroup viewGroup = mainActivity.frame;
					// A missing frame goes to Checks.fail; if that returns, throw null raises a
					// NullPointerException, so the branch never goes on without a frame.
					if (viewGroup == null) {
						Intrinsics.throwUninitializedPropertyAccessException("frame");
						throw null;
					} else {
						viewGroup.removeView(viewValue);
						return;
					}
				}
				// Create the node for the token and register the owner's callback with it.
				case 4: {
					Owner owner = (Owner)first;
					SessionToken sessionToken = (SessionToken)second;
					Context context = owner.context;
					Node node = new Node(context, sessionToken);
					owner.node = node;
					NodeCallback callbackRef = owner.callback;
					Handler handler = owner.config.handler;
					// The node's callbacks set decides duplicates: adding the same callback twice
					// only logs a warning and leaves the earlier registration as it was.
					if (!((Set)node.callbacks).add(callbackRef)) {
						Log.w("MediaControllerCompat", "the callback has already been registered");
						return;
					} else {
						// The no-argument Handler binds to the current thread's Looper, so without
						// a configured handler this branch needs a thread that has one.
						if (handler == null) {
							handler = new Handler();
						}
						callbackRef.setHandler(handler);
						PlatformController platformController = (PlatformController)node.controller;
						MediaController mediaController = platformController.mediaController;
						PlatformCallback platformCallback = callbackRef.platformCallback;
						mediaController.registerCallback(platformCallback, handler);
						// Under the controller lock the callback either connects to the session
						// binder now or, when no binder exists yet, waits in pendingCallbacks with
						// no stub.
						synchronized (platformController.lock) {
							SessionBinder sessionBinder = platformController.binderProvider.get();
							if (sessionBinder != null) {
								SessionCallbackStub sessionCallbackStub = new SessionCallbackStub(callbackRef);
								platformController.callbackMap.put(callbackRef, sessionCallbackStub);
								callbackRef.stub = sessionCallbackStub;
								try {
									sessionBinder.connect(sessionCallbackStub);
									// dispatch runs only after connect succeeds; a RemoteException
									// or SecurityException is logged and the stub stays in
									// callbackMap.
									callbackRef.dispatch(13, null);
								} catch (RemoteException | SecurityException e) {
									Log.e("MediaControllerCompat", "Dead object in registerCallback.", e);
								}
							} else {
								callbackRef.stub = null;
								platformController.pendingCallbacks.add(callbackRef);
							}
						}
						return;
					}
				}
				// Skip when the session was released while this task waited.
				case 5: {
					MediaSessionImpl mediaSessionImpl = (MediaSessionImpl)first;
					SessionCommandListener sessionCommandListener = (SessionCommandListener)second;
					if (!mediaSessionImpl.released) {
						sessionCommandListener.onSessionCommand(mediaSessionImpl);
					}
					return;
				}
				// Attach the player: subscribe to its callbacks and build the initial session state from it.
				case 6: {
					SessionHost sessionHost = (SessionHost)first;
					PlayerState playerState = (PlayerState)second;
					Host host = sessionHost.core;
					sessionHost.player = playerState;
					PlayerListener playerListener = new PlayerListener(sessionHost, playerState);
					// ensureConnected is called before each use of playerCore in this branch.
					playerState.ensureConnected();
					// An existing registration for the listener is reused, otherwise a new one is
					// made; either way it is added to the core's listeners and stored in
					// listenerMap under the listener.
					synchronized (playerState.listenerMap) {
						ListenerRegistration registration = (ListenerRegistration)playerState.listenerMap.get(playerListener);
						if (registration == null) {
							registration = new ListenerRegistration(playerState, playerListener);
						}
						playerState.playerCore.listeners.add(registration);
						playerState.listenerMap.put(playerListener, registration);
					}
					sessionHost.playerListener = playerListener;
					try {
						// Only a RemoteException from the legacy callback is logged and ignored;
						// any other exception is rethrown and stops the attach before the session
						// is set active.
						host.legacyCallback.onPlayerChanged(0, playerState);
					} catch (Exception e) {
						if (!(e instanceof RemoteException)) {
							throw e;
						}
						Log.e("MediaSessionImpl", "Exception in using media1 API", e);
					}
					((PlatformSessionHolder)host.holder.controller).session.setActive(true);
					playerState.refreshSnapshot();
					PlaybackInfo playbackInfo = playerState.getPlaybackInfo();
					PlaybackParameters playbackParameters = playerState.getPlaybackParameters();
					PlaybackParameters playbackParameters2 = playerState.getPlaybackParameters();
					PlaylistInfo playlistInfo = playerState.getPlaylistInfo();
					int currentIndex = playerState.getCurrentIndex();
					boolean playWhenReady = playerState.getPlayWhenReady();
					playerState.ensureConnected();
					MediaControllerManager mediaControllerManager = playerState.playerCore;
					mediaControllerManager.ensureAvailable();
					SurfaceInfo surfaceInfo = mediaControllerManager.state.surface;
					DeviceInfo deviceInfo = playerState.getDeviceInfo();
					// Each optional field is read only when the player offers the matching
					// command, otherwise a fixed default is used; for example a player without
					// command 22 gets speed 1.0f and one without command 23 gets volume index 0.
					MediaMetadata mediaMetadata = playerState.hasCommand(18) ? playerState.getMediaMetadata() : MediaMetadata.EMPTY;
					float playbackSpeed = playerState.hasCommand(22) ? playerState.getPlaybackSpeed() : 1.0f;
					AudioSettings audioSettings = playerState.hasCommand(21) ? playerState.getAudioAttributes() : AudioSettings.DEFAULT;
					CueGroup cueGroup;
					if (playerState.hasCommand(28)) {
						playerState.ensureConnected();
						MediaControllerManager cueManager = playerState.playerCore;
						cueManager.ensureAvailable();
						cueGroup = cueManager.state.cues;
					} else {
						cueGroup = CueGroup.EMPTY;
					}
					TrackGroups trackGroups = playerState.getTrackGroups();
					int volumeIndex = playerState.hasCommand(23) ? playerState.getVolumeIndex() : 0;
					playerState.refreshTimers();
					boolean loading = playerState.isLoading();
					playerState.syncState();
					int playbackState = playerState.getPlaybackState();
					boolean shuffleModeEnabled = playerState.getShuffleModeEnabled();
					playerState.updateShuffle();
					MediaMetadata playlistMetadata = playerState.getPlaylistMetadata();
					playerState.ensureConnected();
					long positionMs = playerState.playerCore.getPositionMs();
					playerState.ensureConnected();
					long bufferedPosition = playerState.playerCore.getBufferedPosition();
					playerState.ensureConnected();
					long contentDuration = playerState.playerCore.getContentDuration();
					RatingInfo ratingInfo = playerState.hasCommand(30) ? playerState.getRatingInfo() : RatingInfo.DEFAULT;
					playerState.ensureConnected();
					MediaControllerManager parametersManager = playerState.playerCore;
					parametersManager.ensureAvailable();
					SessionParameters sessionParameters = parametersManager.state.parameters;
					// The state combines the values read above with fixed defaults, and applyState
					// then receives the player's own session state.
					sessionHost.sessionState = new PlayerSnapshot(null, 0, playbackInfo, playbackParameters, playbackParameters2, 0, playlistInfo, currentIndex, playWhenReady, surfaceInfo, deviceInfo, 0, mediaMetadata, playbackSpeed, 1.0f, audioSettings, 0, cueGroup, trackGroups, volumeIndex, false, loading, 1, 0, playbackState, shuffleModeEnabled, false, playlistMetadata, positionMs, bufferedPosition, contentDuration, ratingInfo, sessionParameters);
					sessionHost.applyState(playerState.getSessionState());
					return;
				}
				// Store the available commands and pass them on.
				case 7: {
					SessionHost sessionHost = (SessionHost)first;
					AbstractImmutableList commands = (AbstractImmutableList)second;
					// The list is set on both the host and its core before refresh runs and before
					// the CommandTask is submitted.
					sessionHost.commands = commands;
					Host host = sessionHost.core;
					host.availableCommands = commands;
					host.refresh();
					sessionHost.submit(new CommandTask(commands, (byte)7));
					return;
				}
				// Run the queued block.
				case 8: {
					Runnable runnable = (Runnable)second;
					runnable.run();
					return;
				}
				// Wait for the custom command's result and send it to the ResultReceiver.
				case 9: {
					Future future = (ListenableFuture)first;
					ResultReceiver resultReceiver = (ResultReceiver)second;
					SessionResult result;
					try {
						// get blocks this thread until the custom command's future completes.
						result = (SessionResult)future.get();
						Preconditions.checkNotNull("SessionResult must not be null", result);
					} catch (CancellationException e) {
						Log.w("MediaSessionLegacyStub", "Custom command cancelled", e);
						result = new SessionResult(1);
					} catch (InterruptedException | ExecutionException e) {
						Log.w("MediaSessionLegacyStub", "Custom command failed", e);
						result = new SessionResult(-1);
					}
					resultReceiver.send(result.resultCode, result.extras);
					return;
				}
				// Hand the media button intent to the session, falling back to the controller derived from the intent.
				case 10: {
					SessionHost sessionHost = (SessionHost)first;
					Intent intentValue = (Intent)second;
					ConnectedController controllerInfo = sessionHost.getControllerInfo();
					if (controllerInfo == null) {
						controllerInfo = ConnectedController.forMediaButton(intentValue);
					}
					if (!sessionHost.handleMediaButton(controllerInfo, intentValue)) {
						Log.i("MSessionService", "Ignored unrecognized media button intent.");
					}
					return;
				}
				case 11: {
					PlaybackService playbackService = (PlaybackService)first;
					ServiceHolder serviceHolder = (ServiceHolder)second;
					BackendSetup.provider.setValue(serviceHolder);
					return;
				}
				// Update the ongoing entry for the key and refresh the ongoing notification.
				case 12: {
					OngoingItem item = (OngoingItem)first;
					OngoingType type = (OngoingType)second;
					// A null item removes the key's entry; refreshOngoing runs after either
					// change so the notification follows the map.
					if (item == null) {
						OngoingNotifier.itemsByType.remove(type);
					} else {
						OngoingNotifier.itemsByType.put(type, item);
					}
					OngoingNotifier.refreshOngoing();
					return;
				}
				// Cancel the future when the holder's task is pending.
				case 13: {
					TaskHolder taskHolder = (TaskHolder)first;
					Future future = (ListenableFuture)second;
					// cancel(false) does not interrupt a future already running, and it is only
					// called while the holder's task is still pending.
					if (!taskHolder.isDone()) {
						future.cancel(false);
					}
					return;
				}
				// Evaluate JavaScript in the WebView, or report null when there is none.
				case 14: {
					Function1 callback = (Function1)first;
					String js = (String)second;
					WebView localWebView = WebViewManager.webView;
					if (localWebView == null) {
						// The callback is optional; with no WebView it receives null, and
						// otherwise the script result reaches it through JsResultCallback.
						if (callback != null) {
							callback.invoke(null);
						}
					} else {
						localWebView.evaluateJavascript(js, new JsResultCallback(callback, (byte)2));
					}
					return;
				}
				// Store new widget picks, save them as JSON and fetch the missing images in the background.
				case 15: {
					List<WidgetPick> decodedPicks = (List<WidgetPick>)first;
					JSONArray json = (JSONArray)second;
					// Unchanged picks end the branch early, so nothing is rewritten, refetched or
					// refreshed.
					if (decodedPicks.equals(WidgetPicksLoader.loadWidgetPicks())) {
						return;
					}
					WidgetPicksLoader.widgetPicks = decodedPicks;
					// A failed JSON write is ignored; the picks in memory are already updated.
					try {
						File jsonFile = new File(AppUtils2.getApp().getFilesDir(), "widget-picks.json");
						AppUtils.writeFileText(jsonFile, json.toString());
					} catch (Throwable ignored) {}
					File picksDir = new File(AppUtils2.getApp().getFilesDir(), "widget-picks");
					picksDir.mkdirs();
					List<WidgetPick> missingPicks = new ArrayList<>();
					// A pick is fetched only when it has an art URL, no cached bitmap and no png
					// file yet; for example a pick with an empty artUrl is never fetched.
					for (WidgetPick pick : decodedPicks) {
						if (pick.cover.length() > 0 && WidgetPicksLoader.picksCache.get(WidgetPicksLoader.makePickKey(pick)) == null) {
							String fileName = WidgetPicksLoader.makePickKey(pick).concat(".png");
							boolean isFile = new File(picksDir, fileName).isFile();
							if (isFile) {
								continue;
							}
							missingPicks.add(pick);
						}
					}
					// keepNames lists the png name of every pick, fetched or not, and goes to
					// PickFilesTask with the missing picks and the directory.
					List<String> fileNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(decodedPicks, 10));
					for (Iterator<WidgetPick> iterator = decodedPicks.iterator(); iterator.hasNext(); ) {
						fileNames.add(WidgetPicksLoader.makePickKey(iterator.next()).concat(".png"));
					}
					Set<String> keepNames = CollectionsKt.toSet(fileNames);
					AppUtils2.startNamedThread("solmeren-widget-picks", new PickFilesTask(missingPicks, picksDir, keepNames, (byte)1), 23);
					// The refresh is scheduled right after the background thread starts, without
					// waiting for the fetch.
					WidgetRenderer.scheduleRefresh();
					return;
				}
				// Cache a loaded widget pick bitmap.
				default: {
					// Any opcode outside 0 to 15 lands here, so first must be a String key and
					// second a Bitmap.
					String picksKey = (String)first;
					Bitmap bitmap = (Bitmap)second;
					WidgetPicksLoader.picksCache.put(picksKey, bitmap);
					return;
				}
			}
		} catch (Throwable thrown) {
			// rethrow never returns; writing it as a throw lets the compiler treat this path as
			// ending.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased at run time, so this cast checks nothing and the throwable, checked or not,
		// is thrown as it came.
		throw (T)thrown;
	}
}
