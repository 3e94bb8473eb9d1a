/*
 * TaskDispatcher is one class whose meaning depends on the type byte fixed by the constructor, and
 * the store, holder and ref slots are cast differently for each type. For type 3 it tracks
 * connected controllers: store maps keys to ConnectedController, holder maps ConnectedController to
 * ControllerRecord, and ref weakly holds the SessionHost. Each controller method first calls
 * checkThread, which asserts the host's application looper while the host is reachable. For type 7
 * it is the ResultCallback of one pending connection; on acceptance it registers the controller
 * with the host's type-3 dispatcher and replays queued requests. Other constructors hold artwork
 * with a future, lifecycle events for a service (type 10), startup initializer discovery (type 0)
 * and a labelled node list that toString prints (type 9).
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.Trace;
import android.view.Choreographer;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.util.Pools;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.startup.StartupException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import app.solmeren.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Multi-purpose holder; what store, holder and ref contain depends on type. */
public final class TaskDispatcher implements FutureCallback {
    /**
     * Generic constructor; the caller chooses the type code and what each of the three slots
     * holds.
     */
    public TaskDispatcher(Object store, Object holder, Object ref, byte type) {
        this.type = type;
        this.store = store;
        this.holder = holder;
        this.ref = ref;
    }
    public static final Object lock = new Object();
    /**
     * Slot contents depend on type, e.g. the key-to-controller map for type 3, the
     * initialized-class map for type 0, the label for type 9.
     */
    public Object store;
    public Object holder;
    public Object ref;
    /**
     * Selects which slot layout applies and which branch toString takes.
     */
    public final byte type;
    public volatile static TaskDispatcher instance;

    /**
     * Type 9: store is the label, and holder and ref start at the same sentinel Node; toString
     * begins at the sentinel's next node, so the sentinel's own value is never printed.
     */
    public TaskDispatcher(final String s) {
        this.type = 9;
        final Node node = new Node((byte) 9);
        this.ref = node;
        this.holder = node;
        this.store = s;
    }

    /**
     * For an unknown key, adds entries to both maps and seeds a fresh record with the host's
     * current player state and, only when player command 30 is available, its track info. If the
     * host has been collected, PlayerState.DEFAULT and TrackInfo.EMPTY are used instead.
     */
    public void register(final Object key, final ConnectedController controllerInfo, final SessionCommands sessionCommands,
            final Player.Commands playerCommands) {
        final ArrayMap records = (ArrayMap) this.holder;
        this.checkThread();
        final ConnectedController existing = this.getController(key);
        if (existing == null) {
            ((ArrayMap) this.store).put(key, controllerInfo);
            PlayerState playerState = PlayerState.DEFAULT;
            TrackInfo trackInfo = TrackInfo.EMPTY;
            final SessionHost sessionHost = (SessionHost) ((WeakReference) this.ref).get();
            if (sessionHost != null) {
                sessionHost.ensureApplicationThread();
                final PlayerWrapper playerWrapper = sessionHost.playerWrapper;
                playerState = playerWrapper.getPlayerState();
                if (playerWrapper.isCommandAvailable(30)) {
                    trackInfo = playerWrapper.getTrackInfo();
                }
            }
            records.put(controllerInfo, new ControllerRecord(key, new FutureSequencer(), sessionCommands, playerCommands,
                    playerState, trackInfo));
            return;
        }
        // Existing key: the record is found through the stored ConnectedController, not the argument,
        // and only the two command sets are replaced. Its queue, sequencer and player snapshot are
        // kept. This relies on register and unregister keeping both maps in step.
        final ControllerRecord controllerRecord = (ControllerRecord) records.get(existing);
        controllerRecord.sessionCommands = sessionCommands;
        controllerRecord.playerCommands = playerCommands;
    }

    /**
     * Type 2 with artwork as raw bytes and no Uri.
     */
    public TaskDispatcher(final byte[] holder, final ListenableFuture ref) {
        this.type = 2;
        this.store = holder;
        this.holder = null;
        this.ref = ref;
    }

    /**
     * Type 2 with artwork as a Uri and no bytes.
     */
    public TaskDispatcher(final Uri uri, final ListenableFuture ref) {
        this.type = 2;
        this.store = null;
        this.holder = uri;
        this.ref = ref;
    }

    /**
     * Adds commandCode to a rebuilt copy of the record's activeCommands and appends the command to
     * its queue without running it. The queue is drained by processQueue, which flushCommandQueue
     * starts. Unknown controllers are ignored.
     */
    public void addCommand(final ConnectedController controllerInfo, final int commandCode, final Command command) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).get(controllerInfo);
        if (controllerRecord != null) {
            final Player.Commands commands = controllerRecord.activeCommands;
            commands.getClass();
            final Player.Commands.Builder flagsBuilder = commands.buildUpon();
            flagsBuilder.add(commandCode);
            controllerRecord.activeCommands = flagsBuilder.build();
            controllerRecord.commandQueue.add(command);
        }
    }

    /**
     * store is the LauncherRegistry, holder the launcher key and ref the contract passed to
     * onLaunch. The key is added to launchedKeys before onLaunch runs; if onLaunch throws, the key
     * is removed and the exception rethrown, so the list keeps only launches that did not fail.
     */
    public void launch(final String s) {
        final LauncherRegistry launcherRegistry = (LauncherRegistry)this.store;
        final LinkedHashMap keyToRequestCode = launcherRegistry.keyToRequestCode;
        final ArrayList launchedKeys = launcherRegistry.launchedKeys;
        final String key = (String)this.holder;
        final Object requestCode = keyToRequestCode.get(key);
        final ActivityResultContract contract = (ActivityResultContract)this.ref;
        if (requestCode != null) {
            final int intValue = ((Number) requestCode).intValue();
            launchedKeys.add(key);
            try {
                launcherRegistry.onLaunch(intValue, contract, s);
            }
            catch (Exception ex) {
                launchedKeys.remove(key);
                throw ex;
            }
            return;
        }
        // A key with no request code fails here rather than launching silently.
        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + s + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }

    /**
     * The previously posted runnable, if any, is run directly before the new one is created, so
     * the earlier event is delivered first. The new runnable goes to the front of the handler's
     * queue and is remembered in ref for the next call.
     */
    public void postEvent(final LifecycleEvent event) {
        final DispatchRunnable last = (DispatchRunnable) this.ref;
        if (last != null) {
            last.run();
        }
        final DispatchRunnable runnable = new DispatchRunnable((Lifecycle) this.store, event);
        this.ref = runnable;
        ((Handler) this.holder).postAtFrontOfQueue(runnable);
    }

    /**
     * Returns null when the controller is not connected.
     */
    public FutureSequencer getSequencer(final ConnectedController controllerInfo) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).get(controllerInfo);
        if (controllerRecord != null) {
            return controllerRecord.sequencer;
        }
        return null;
    }

    /**
     * Looks up by the key passed to register, not by ConnectedController.
     */
    public ConnectedController getController(final Object key) {
        this.checkThread();
        return (ConnectedController)((ArrayMap)this.store).get(key);
    }

    public ImmutableList getControllers() {
        this.checkThread();
        return ImmutableList.copyOf(((ArrayMap) this.store).values());
    }

    /**
     * Once the weakly held host is collected, no thread check is made at all.
     */
    public void checkThread() {
        final SessionHost sessionHost = (SessionHost)((WeakReference)this.ref).get();
        if (sessionHost != null) {
            Preconditions.checkState(Looper.myLooper() == sessionHost.applicationHandler.getLooper());
        }
    }

    /**
     * Type 2 taking both artwork bytes and Uri from one info object.
     */
    public TaskDispatcher(final MediaMetadata mediaMetadata, final ListenableFuture ref) {
        this.type = 2;
        this.store = mediaMetadata.artworkData;
        this.holder = mediaMetadata.artworkUri;
        this.ref = ref;
    }

    /**
     * Type 7: ref is the Host, store the ControllerInfo keying its pending maps, and holder the
     * ConnectedController registered on success; the Config argument is not kept.
     */
    public TaskDispatcher(final Host ref, final ControllerInfo store, final Config config, final ConnectedController controller) {
        this.type = 7;
        this.ref = ref;
        this.store = store;
        this.holder = controller;
    }

    /**
     * Type 6 leaves all slots null; every other type gets a Pool(6) in store.
     */
    public TaskDispatcher(final byte type) {
        this.type = type;
        switch (type) {
            case 6: {
                break;
            }
            default: {
                this.store = new Pools.SimplePool(6);
            }
        }
    }

    /**
     * Type 5: store is a Bridge built around this dispatcher, with the owner in ref.
     */
    public TaskDispatcher(final Owner ref) {
        this.type = 5;
        this.ref = ref;
        this.store = new Bridge(this);
    }

    /**
     * Type 10: store is the service's Lifecycle and holder a main-looper Handler; ref later holds
     * the last runnable posted by postEvent.
     */
    public TaskDispatcher(final MediaSessionService mediaSessionService) {
        this.type = 10;
        this.store = new Lifecycle(mediaSessionService);
        this.holder = new Handler(Looper.getMainLooper());
    }

    public boolean isConnected(final ConnectedController controllerInfo) {
        this.checkThread();
        return ((ArrayMap)this.holder).get(controllerInfo) != null;
    }

    /**
     * True only when the record grants commandCode and the host's player currently offers it;
     * false for unknown controllers or a collected host.
     */
    public boolean isPlayerCommandAvailable(final ConnectedController controllerInfo, final int commandCode) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).get(controllerInfo);
        final SessionHost sessionHost = (SessionHost)((WeakReference)this.ref).get();
        if (controllerRecord != null && controllerRecord.playerCommands.contains(commandCode) && sessionHost != null) {
            sessionHost.ensureApplicationThread();
            if (sessionHost.playerWrapper.getAvailableCommands().contains(commandCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A command passes if it is in the controller's granted set or its code is one
     * SessionCommandUtil always allows.
     */
    public boolean isSessionCommandAvailable(final ConnectedController controllerInfo, final SessionCommand command) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).get(controllerInfo);
        if (controllerRecord != null) {
            final ImmutableSet commands = controllerRecord.sessionCommands.commands;
            if (commands.contains(command) || SessionCommandUtil.isAlwaysAvailable(command.commandCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps activeCommands for EMPTY and queues a CommandsTask carrying the old set. The flushing
     * flag starts a drain only when none is in progress; otherwise the task waits in the queue for
     * the running drain to reach it.
     */
    public void flushCommandQueue(final ConnectedController controllerInfo) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).get(controllerInfo);
        if (controllerRecord != null) {
            final Player.Commands previous = controllerRecord.activeCommands;
            controllerRecord.activeCommands = Player.Commands.EMPTY;
            controllerRecord.commandQueue.add(new CommandsTask(this, controllerInfo, previous));
            if (!controllerRecord.flushing) {
                controllerRecord.flushing = true;
                this.processQueue(controllerRecord);
            }
        }
    }

    /**
     * Runs queued commands in order while each returned future is already done. At the first
     * unfinished future it stops and leaves flushing true, so later flushes only enqueue. flushing
     * is cleared only when the queue is found empty.
     */
    public void processQueue(final ControllerRecord controllerRecord) {
        final SessionHost sessionHost = (SessionHost)((WeakReference)this.ref).get();
        if (sessionHost == null) {
            return;
        }
        this.checkThread();
        ListenableFuture listenableFuture;
        do {
            final Command command = (Command)controllerRecord.commandQueue.poll();
            if (command == null) {
                controllerRecord.flushing = false;
                return;
            }
            final AtomicReference atomicReference = new AtomicReference();
            this.getController(controllerRecord.controllerKey);
            atomicReference.set(command.run());
            listenableFuture = (ListenableFuture)atomicReference.get();
        } while (listenableFuture.isDone());
        // Resume the queue once the pending command completes.
        listenableFuture.addListener(new RecordTask(this, sessionHost, controllerRecord, (byte) 0), MoreExecutors.directExecutor());
    }

    /**
     * A failed connection drops its pending entry and any requests queued for it.
     */
    @Override
    public void onFailure(final Throwable t) {
        final Host host = (Host)this.ref;
        final ArrayMap pendingConnections = host.pendingConnections;
        final ControllerInfo controllerInfo = (ControllerInfo)this.store;
        pendingConnections.remove(controllerInfo);
        host.pendingCommands.remove(controllerInfo);
    }

    /**
     * Pending entries are cleared first in every case, so a released session, a null response or a
     * refusal simply drops the queued requests. On acceptance the controller is registered, the
     * 1001 timeout is restarted and the queued requests are run in order.
     */
    @Override
    public void onSuccess(final Object result) {
        final MediaSession.ConnectionResult response = (MediaSession.ConnectionResult)result;
        ((Host)this.ref).pendingConnections.remove((ControllerInfo)this.store);
        final List list = (List)((Host)this.ref).pendingCommands.remove((ControllerInfo)this.store);
        if (((Host)this.ref).session.isReleased() || response == null || !response.isAccepted) {
            return;
        }
        final TaskDispatcher connectedControllers = ((Host)this.ref).connectedControllers;
        final ConnectedController controllerInfo = (ConnectedController)this.holder;
        connectedControllers.register(controllerInfo.key, controllerInfo, response.availableSessionCommands, response.availablePlayerCommands);
        final SessionHost sessionHost = ((Host)this.ref).session;
        if (!sessionHost.isMediaNotificationControllerConnected || !SessionHost.isSystemUiController(controllerInfo)) {
            sessionHost.callback.getClass();
        }
        final Host host = (Host)this.ref;
        final Handler handler = host.handler;
        final long timeoutMs = host.timeoutMs;
        // Removing before sending leaves this path with at most one pending 1001 message per
        // controller, due timeoutMs from now.
        handler.removeMessages(1001, controllerInfo);
        handler.sendMessageDelayed(handler.obtainMessage(1001, controllerInfo), timeoutMs);
        if (list != null) {
            for (final MediaItemSource pending : (List<MediaItemSource>) list) {
                // A RemoteException from one queued request is logged, and the remaining requests
                // still run.
                try {
                    pending.execute((ConnectedController)this.holder);
                }
                catch (RemoteException ex) {
                    Log.w("MediaSessionLegacyStub", "Exception in " + this.holder, ex);
                }
            }
        }
    }

    /**
     * Removes the record from both maps and releases its sequencer. A ControllerTask is posted to
     * the application handler only while the host exists and is not released. Unknown controllers
     * are a no-op.
     */
    public void unregister(final ConnectedController controllerInfo) {
        this.checkThread();
        final ControllerRecord controllerRecord = (ControllerRecord)((ArrayMap)this.holder).remove(controllerInfo);
        if (controllerRecord != null) {
            ((ArrayMap)this.store).remove(controllerRecord.controllerKey);
            controllerRecord.sequencer.release();
            final SessionHost sessionHost = (SessionHost)((WeakReference)this.ref).get();
            if (sessionHost != null && !sessionHost.isReleased()) {
                Util.postOrRun(sessionHost.applicationHandler, new ControllerTask(sessionHost, controllerInfo, (byte) 0));
            }
        }
    }

    /**
     * Type 3: two empty maps plus a weak host reference, so the dispatcher does not keep the host
     * alive.
     */
    public TaskDispatcher(final SessionHost sessionHost) {
        this.type = 3;
        this.store = new ArrayMap();
        this.holder = new ArrayMap();
        this.ref = new WeakReference<>(sessionHost);
    }

    /**
     * Keeps each bundle key whose value equals the startup string, loads it as a class and keeps
     * it if it is a ProfileInstallerInitializer. Then it initializes every class in holder,
     * including ones found by earlier calls. A null bundle does nothing; an unknown class name
     * becomes a StartupException.
     */
    public void discoverInitializers(final Bundle bundle) {
        final HashSet discovered = (HashSet) this.holder;
        final String startup = ((Context) this.ref).getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                final HashSet initializing = new HashSet<>();
                for (final String key : bundle.keySet()) {
                    if (startup.equals(bundle.getString(key, null))) {
                        final Class<ProfileInstallerInitializer> initializerType = ProfileInstallerInitializer.class;
                        final Class component = Class.forName(key);
                        if (initializerType.isAssignableFrom(component)) {
                            discovered.add(component);
                        }
                    }
                }
                for (final Class component : (HashSet<Class>) discovered) {
                    this.doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * initializing holds the classes currently in progress, so meeting one again throws the cycle
     * error before the inner try, unwrapped. A new class is built through its no-argument
     * constructor, its work is posted to the next Choreographer frame with the application
     * context, and it is then recorded in store. Classes already recorded are skipped.
     */
    public void doInitialize(final Class component, final HashSet initializing) {
        final HashMap initialized = (HashMap) this.store;
        final boolean tracing = Trace.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }
            if (initializing.contains(component)) {
                throw new IllegalStateException("Cannot initialize " + component.getName() + ". Cycle detected.");
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    final ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) component
                            .getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
                    final List dependencies = Collections.EMPTY_LIST;
                    if (!dependencies.isEmpty()) {
                        for (final Class dependency : (List<Class>) dependencies) {
                            if (!initialized.containsKey(dependency)) {
                                this.doInitialize(dependency, initializing);
                            }
                        }
                    }
                    final Context applicationContext = ((Context) this.ref).getApplicationContext();
                    Choreographer.getInstance().postFrameCallback(new InitializerFrameCallback(initializer, applicationContext));
                    final InitializedMarker result = new InitializedMarker((byte) 13);
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                initialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Type 9 prints label{v1, v2}. Array values go through deepToString of a one-element wrapper
     * with the outer brackets cut off: for an int[]{2,3}, "[[2, 3]]" becomes "[2, 3]", so label
     * Foo with values 1 and {2,3} gives "Foo{1, [2, 3]}". A null value prints "null".
     */
    @Override
    public String toString() {
        switch (this.type) {
            default: {
                return super.toString();
            }
            case 9: {
                final StringBuilder sb = new StringBuilder(32);
                sb.append((String)this.store);
                sb.append('{');
                Node node = (Node)((Node)this.holder).next;
                String s = "";
                while (node != null) {
                    final Object value = node.value;
                    sb.append(s);
                    if (value != null && value.getClass().isArray()) {
                        final String arrayText = Arrays.deepToString(new Object[] { value });
                        sb.append(arrayText, 1, arrayText.length() - 1);
                    }
                    else {
                        sb.append(value);
                    }
                    node = (Node)node.next;
                    s = ", ";
                }
                sb.append('}');
                return sb.toString();
            }
        }
    }

    /**
     * Type 0: ref is the application context, holder the discovered initializer classes and store
     * the map of initialized classes.
     */
    public TaskDispatcher(final Context context) {
        this.type = 0;
        this.ref = context.getApplicationContext();
        this.holder = new HashSet();
        this.store = new HashMap();
    }
}
