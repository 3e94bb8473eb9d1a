/*
 * Sends one-way Binder calls to the remote object held in remote. Every method obtains a Parcel
 * and writes the interface token, then its arguments in a fixed order. It then calls transact with
 * its own code, a null reply and FLAG_ONEWAY, and recycles the Parcel in finally. The receiver
 * reads the arguments back in the same order, so reordering or adding a write breaks that side.
 * Because the calls are one-way, transact returns without waiting and nothing the receiver does
 * comes back, though a dead remote process can still surface as a RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class MediaControllerProxy implements ControllerCallback {
    /**
     * Must be set before any call: every method dereferences it without a check, and asBinder
     * returns it as is.
     */
    public IBinder remote;

    @Override
    public IBinder asBinder() { return this.remote; }
    @Override
    public void disconnect() throws RemoteException {
        // Recycled in finally so the pooled Parcel is returned even when transact throws.
        final Parcel parcel = Parcel.obtain();
        try {
            // The receiving side checks this token before reading anything and rejects a mismatch;
            // being one-way, the caller never learns of that.
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            // The only payload after the token is a single int 0.
            parcel.writeInt(0);
            // The reply Parcel is null because a one-way transaction gets none.
            this.remote.transact(3006, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendBundle(final int id, final Bundle bundle) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            // The bundle follows the id and is written by ParcelUtils.
            ParcelUtils.writeBundle(parcel, bundle);
            this.remote.transact(3003, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendList(final int id, final List list) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            // Same layout as sendBundle with a list in place of the bundle, under a different
            // transaction code.
            ParcelUtils.writeList(parcel, list);
            this.remote.transact(3004, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendBundlePair(final int id, final Bundle first, final Bundle second) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, first);
            ParcelUtils.writeBundle(parcel, second);
            this.remote.transact(3005, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendIntCommand(final int id) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            // The id alone is the payload.
            parcel.writeInt(id);
            this.remote.transact(3011, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendBundleFlag(final Bundle bundle, final int id, final boolean flag) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, bundle);
            // The boolean travels as an int after the bundle: 1 for true, 0 for false.
            parcel.writeInt(flag ? 1 : 0);
            this.remote.transact(3007, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendListRequest(final int id, final List list) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeList(parcel, list);
            // Same argument layout as sendList; only the transaction code tells the two apart on
            // the receiving side.
            this.remote.transact(3016, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendCommandPair(final int id, final Bundle first, final Bundle second) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, first);
            // Both bundles are written, first and then second.
            ParcelUtils.writeBundle(parcel, second);
            this.remote.transact(3013, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendCommand(final int id, final Bundle bundle) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, bundle);
            // This id-plus-bundle layout is shared with sendBundle, sendSecondCommand,
            // sendSessionEvent and sendPlaybackEvent; only the codes differ.
            this.remote.transact(3001, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendSecondCommand(final int id, final Bundle bundle) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, bundle);
            this.remote.transact(3002, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendSessionEvent(final int id, final Bundle bundle) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, bundle);
            this.remote.transact(3009, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendThreeInts(final int first, final int second, final int third) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            // No leading id here: the three ints, in parameter order, are the whole payload.
            parcel.writeInt(first);
            parcel.writeInt(second);
            parcel.writeInt(third);
            this.remote.transact(3018, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
    @Override
    public void sendPlaybackEvent(final int id, final Bundle bundle) throws RemoteException {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("androidx.media3.session.IMediaController");
            parcel.writeInt(id);
            ParcelUtils.writeBundle(parcel, bundle);
            this.remote.transact(3008, parcel, null, IBinder.FLAG_ONEWAY);
        } finally { parcel.recycle(); }
    }
}
