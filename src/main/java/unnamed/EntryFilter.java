/*
 * Filters for the room history. Kinds 3 and 4 match the local user's own entries, which stand in
 * for a reply until the page reports it failed (3) or confirmed (4).
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class EntryFilter implements Function1<RoomMessage, Boolean> {
    private final byte kind;

    public EntryFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public Boolean invoke(RoomMessage message) {
        switch (kind) {
            case 3:
            case 4:
                return message.own;
            default:
                return false;
        }
    }
}
