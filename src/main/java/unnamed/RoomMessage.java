/*
 * One message of the room conversation: its id (empty for local entries), sender name and key,
 * text, time in epoch milliseconds, and whether it was written by the local user.
 */
package unnamed;

public final class RoomMessage {
    public final String id;
    public final String from;
    public final String fromId;
    public final String text;
    public final long time;
    public final boolean own;

    public RoomMessage(String id, String from, String fromId, String text, long time, boolean own) {
        this.id = id;
        this.from = from;
        this.fromId = fromId;
        this.text = text;
        this.time = time;
        this.own = own;
    }
}
