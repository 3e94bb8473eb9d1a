/*
 * Carries one DRM init entry (scheme UUID, optional label, mime type and data bytes) across a
 * Parcel, with the Parcel constructor reading fields in the order writeToParcel writes them.
 * Equality compares all four fields, and the hash is computed once and cached.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class DrmInitData implements Parcelable {
	public final String label;
	public final UUID schemeUuid;
	public final String mimeType;
	public final byte[] data;
	// Cached hash code; 0 until first computed.
	public int hash;

	public static final Parcelable.Creator<DrmInitData> CREATOR = new ParcelCreator((byte) 2);

	public DrmInitData(Parcel in) {
		// Java evaluates arguments left to right, so the first long read is the most significant
		// half, matching writeToParcel.
		schemeUuid = new UUID(in.readLong(), in.readLong());
		label = in.readString();
		String value = in.readString();
		mimeType = value;
		data = in.createByteArray();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof DrmInitData)) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		DrmInitData other = (DrmInitData) obj;
		return Objects.equals(label, other.label)
			&& Objects.equals(mimeType, other.mimeType)
			&& schemeUuid.equals(other.schemeUuid)
			&& Arrays.equals(data, other.data);
	}

	@Override
	public final int hashCode() {
		int result = hash;
		// A hash that really comes out as 0 is recomputed on every call.
		if (result == 0) {
			result = schemeUuid.hashCode() * 31;
			int hashCode0 = result;
			String str = label;
			int hashCode1 = (hashCode0 + (str == null ? 0 : str.hashCode())) * 31;
			int hashCode2 = Joiner.hashStep(hashCode1, mimeType, 31);
			result = Arrays.hashCode(data) + hashCode2;
			hash = result;
		}
		return result;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		UUID uuid = schemeUuid;
		dest.writeLong(uuid.getMostSignificantBits());
		dest.writeLong(uuid.getLeastSignificantBits());
		dest.writeString(label);
		dest.writeString(mimeType);
		dest.writeByteArray(data);
	}
}
