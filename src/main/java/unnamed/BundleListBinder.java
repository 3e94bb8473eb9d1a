/*
 * Passes a list of Bundles to another process in pages. onTransact answers transaction 1 with as
 * many bundles as fit, starting from a requested index, and readBundles repeats that transaction
 * until the whole list has arrived. Each reply is a run of 1 markers, each followed by a bundle,
 * and ends with 2 when more remain or 0 at the end.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class BundleListBinder extends Binder {
    public final AbstractImmutableList bundles;

    public BundleListBinder(final List list) {
        this.bundles = AbstractImmutableList.copyOf(list);
    }

    @Override
    public final boolean onTransact(final int code, final Parcel data, final Parcel reply,
        final int flags) throws RemoteException {
        boolean result = false;
        // Other codes go to Binder's default handling. A null reply parcel makes code 1 return
        // false.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        } else {
            if (reply != null) {
                final AbstractImmutableList bundles = this.bundles;
                final int size = bundles.size();
                // The caller sends how many bundles it already holds, and that count is used as
                // the start index.
                int startIndex = data.readInt();
                // Write bundles until the reply parcel is full; 2 tells the caller to ask for more.
                while (startIndex < size && reply.dataSize() < ParcelLimits.MAX_BYTES) {
                    // The size check runs before each write, so the last bundle of a page can
                    // carry the reply past MAX_BYTES.
                    reply.writeInt(1);
                    reply.writeBundle((Bundle) bundles.get(startIndex));
                    ++startIndex;
                }

                int rc;
                if (startIndex < size) {
                    // Example: with ten bundles and room for four, the reply holds 1,b0 through
                    // 1,b3 and then 2, and the reader asks again from index 4.
                    rc = 2;
                } else {
                    rc = 0;
                }
                reply.writeInt(rc);
                result = true;
            }
            return result;
        }
    }

    public static AbstractImmutableList readBundles(final IBinder binder) {
        // When the binder is this local object, the list is returned directly and no parcels are
        // used.
        if (binder instanceof BundleListBinder) {
            return ((BundleListBinder) binder).bundles;
        }
        AppUtils.requireNonNegative(4, "initialCapacity");
        Object[] array = new Object[4];
        int requested = 0;
        int count = 0;
        int more = 1;

        // Every terminator other than 0 starts another round. requested always equals count, the
        // number of bundles received so far.
        while (more != 0) {
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();

            try {
                data.writeInt(requested);
                try {
                    binder.transact(1, data, reply, 0);
                } catch (final RemoteException e) {
                    throw new RuntimeException(e);
                }

                while (true) {
                    more = reply.readInt();
                    if (more != 1) {
                        break;
                    }

                    final Bundle bundle = reply.readBundle();
                    // A null bundle read after a 1 marker throws NullPointerException.
                    Objects.requireNonNull(bundle);
                    final int newCount = count + 1;

                    // The array starts with four slots and is copied only when the capacity from
                    // grownCapacity exceeds its current length.
                    final int newLimit = ArrayCapacity.grownCapacity(array.length, newCount);
                    if (newLimit > array.length) {
                        array = Arrays.copyOf(array, newLimit);
                    }

                    array[count] = bundle;
                    requested++;
                    count = newCount;
                }
            } finally {
                // Both parcels are recycled even when transact or a read throws.
                reply.recycle();
                data.recycle();
            }
        }
        // Only the first count slots hold bundles.
        return AbstractImmutableList.construct(count, array);
    }
}
