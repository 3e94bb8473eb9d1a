/*
 * Holds creation extras in an insertion-ordered map whose contents alone decide equality, hash
 * code and text form.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class CreationExtras {
	public final LinkedHashMap extras = new LinkedHashMap<>();

	@Override
	public final boolean equals(Object obj) {
		// Instances of different subclasses with equal maps compare equal.
		if (!(obj instanceof CreationExtras)) {
			return false;
		}
		LinkedHashMap map = ((CreationExtras)obj).extras;
		return extras.equals(map);
	}

	@Override
	public final int hashCode() {
		return extras.hashCode();
	}

	@Override
	public final String toString() {
		return "CreationExtras(extras=" + extras + ')';
	}
}
