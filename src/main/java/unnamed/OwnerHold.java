/*
 * Snapshot of the owner hold: a pause (id, text by language, end time) and a streaming block
 * (text by language, end time). End times are epoch seconds; 0 means no end. Compared by value,
 * so saveHold can skip an unchanged hold.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public final class OwnerHold {
    public final boolean paused;
    public final String pauseId;
    public final Map<String, String> pauseText;
    public final long pauseUntil;
    public final boolean streamingOff;
    public final Map<String, String> offText;
    public final long offUntil;

    public OwnerHold(boolean paused, String pauseId, Map<String, String> pauseText, long pauseUntil,
                     boolean streamingOff, Map<String, String> offText, long offUntil) {
        this.paused = paused;
        this.pauseId = pauseId;
        this.pauseText = pauseText;
        this.pauseUntil = pauseUntil;
        this.streamingOff = streamingOff;
        this.offText = offText;
        this.offUntil = offUntil;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof OwnerHold)) return false;
        OwnerHold o = (OwnerHold) obj;
        return paused == o.paused && pauseUntil == o.pauseUntil && streamingOff == o.streamingOff
                && offUntil == o.offUntil && pauseId.equals(o.pauseId)
                && pauseText.equals(o.pauseText) && offText.equals(o.offText);
    }

    @Override
    public int hashCode() {
        return Objects.hash(paused, pauseId, pauseText, pauseUntil, streamingOff, offText, offUntil);
    }
}
