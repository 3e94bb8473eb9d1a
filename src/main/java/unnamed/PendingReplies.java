/*
 * Replies typed into the room notification that the page has not yet confirmed. create gives a
 * reply a fresh id and keeps it; snapshot lists the kept replies in the order they were made, so
 * the page can fetch and send them; consumePending forgets an id and tells whether it was still
 * waiting, so a confirmation or failure is acted on only once. Methods lock on the store itself.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public final class PendingReplies {
    private final LinkedHashMap<String, Reply> pending = new LinkedHashMap<>();

    public final synchronized Reply create(String text, String replyTo, String room) {
        Reply reply = new Reply(UUID.randomUUID().toString(), text, replyTo, room, System.currentTimeMillis());
        pending.put(reply.id, reply);
        return reply;
    }

    public final synchronized List<Reply> snapshot() {
        return new ArrayList<>(pending.values());
    }

    public final synchronized boolean consumePending(String id) {
        return pending.remove(id) != null;
    }
}
