/*
 * Writes binder call arguments the way generated AIDL stubs do: a nullable Bundle as a presence
 * int followed by its contents, and a list of Bundles as a typed list.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import java.util.List;

public final class ParcelUtils {
    public static void writeBundle(Parcel parcel, Bundle bundle) {
        if (bundle != null) {
            parcel.writeInt(1);
            bundle.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }

    public static void writeList(Parcel parcel, List list) {
        parcel.writeTypedList((List<Bundle>) list);
    }
}
