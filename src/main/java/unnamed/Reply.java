/*
 * Immutable value holding an id, text, the replied-to value, a room and a timestamp. It compares
 * and hashes by all five fields and prints them in a short labelled form.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Reply {

    public final String id;
    public final String text;
    public final String replyTo;
    public final String room;
    public final long timestamp;

    public Reply(String id, String text, String replyTo, String room, long timestamp) {
        // Only id is null-checked; the other strings are stored as given.
        id.getClass();
        this.id = id;
        this.text = text;
        this.replyTo = replyTo;
        this.room = room;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        else {
            if (obj instanceof Reply) {
                Reply other = (Reply) obj;
                // The strings, which but for id may be null, are compared through
                // Intrinsics.areEqual, and the timestamp with ==.
                if (Intrinsics.areEqual(this.id, other.id)) {
                    if (Intrinsics.areEqual(this.text, other.text)) {
                        if (Intrinsics.areEqual(this.replyTo, other.replyTo)) {
                            if (Intrinsics.areEqual(this.room, other.room)) {
                                if (this.timestamp == other.timestamp) return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The four strings are folded by nested HashCodes.combine calls with factor 31, and the
        // timestamp's hash is added last, so replies that are equal hash alike.
        int result = HashCodes.combine(HashCodes.combine(HashCodes.combine(id.hashCode() * 31, text, 31), replyTo, 31), room, 31);
        return Long.hashCode(this.timestamp) + result;
    }

    @Override
    public final String toString() {
        // replyTo is printed under the label "re" and timestamp under "at".
        return "Reply(id=" + this.id + ", text=" + this.text + ", re=" + this.replyTo + ", room=" + this.room + ", at=" + this.timestamp + ")";
    }

}
