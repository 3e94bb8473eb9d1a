/*
 * Kind of an ongoing-notification entry. The order matters: OngoingNotifier shows the first present
 * entry in this order and picks channel and route by ordinal (0 update, 1 downloads, 2 room,
 * 3 devices).
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OngoingType {
    UPDATE,
    SONGS,
    ROOM,
    DEVICE;

    /** All kinds in declaration order, the order OngoingNotifier walks them in. */
    public static final EnumEntries allEntries = EnumEntriesKt.enumEntries(values());
}
