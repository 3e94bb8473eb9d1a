/*
 * Immutable major.minor.patch version that sorts by major, then minor, then patch, and is written
 * to a Parcel as three ints in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class VersionTriple implements Comparable, Parcelable {
    public static final Creator<VersionTriple> CREATOR = new ParcelCreator((byte) 22);
    /**
     * Base-36 renderings of 0, 1 and 2, so these keys are "0", "1" and "2".
     */
    public static final String majorKey = Integer.toString(0, 36);
    public static final String minorKey = Integer.toString(1, 36);
    public static final String patchKey = Integer.toString(2, 36);

    public final int major;
    public final int minor;
    public final int patch;

    public VersionTriple(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Must read in the same order that writeToParcel writes.
     */
    public VersionTriple(final Parcel inParcel) {
        major = inParcel.readInt();
        minor = inParcel.readInt();
        patch = inParcel.readInt();
    }

    @Override
    public int compareTo(final Object o) {
        VersionTriple other = (VersionTriple) o;
        // Example: 1.2.3 against 1.3.0 gives 0 for major, then 2−3 = −1, so 1.2.3 sorts first.
        int result = major - other.major;
        if (result == 0) {
            result = minor - other.minor;
            if (result == 0) {
                result = patch - other.patch;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a VersionTriple.
        if (o == null || getClass() != o.getClass()) return false;
        VersionTriple u = (VersionTriple) o;
        return major == u.major && minor == u.minor && patch == u.patch;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; 1.2.3 hashes to (31+2)×31+3 = 1026.
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(major);
        parcel.writeInt(minor);
        parcel.writeInt(patch);
    }
}
