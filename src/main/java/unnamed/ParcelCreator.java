/*
 * Parcelable.Creator shared by several parcelable classes; kind picks the class: 2 DrmInitData,
 * 22 VersionTriple. Each reads through the class's Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds objects from a Parcel for Android's unmarshalling. The kind byte set at construction
 * decides, in both methods alike, whether a DrmInitData or a VersionTriple is read and which array
 * type is made, so each instance serves exactly one class.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final byte kind;

    public ParcelCreator(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 2:
                return new DrmInitData(parcel);
            case 22:
                return new VersionTriple(parcel);
            default:
                // Any other kind throws instead of returning null, so a creator built with an
                // unknown kind fails on its first use.
                throw new IllegalStateException("no parcelable of kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 2:
                return new DrmInitData[size];
            case 22:
                return new VersionTriple[size];
            default:
                throw new IllegalStateException("no parcelable of kind " + kind);
        }
    }
}
