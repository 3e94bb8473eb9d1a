/*
 * One pick shown on the home-screen widget: its id, label, cover art URL and whether the art is
 * drawn round. Equal picks compare equal, so an unchanged list of picks is recognised.
 */
package unnamed;

import java.util.Objects;

public final class WidgetPick {
    public final String id;
    public final String label;
    public final String cover;
    public final boolean round;

    public WidgetPick(String id, String label, String cover, boolean round) {
        this.id = id;
        this.label = label;
        this.cover = cover;
        this.round = round;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WidgetPick)) {
            return false;
        }
        WidgetPick pick = (WidgetPick) other;
        return round == pick.round && id.equals(pick.id) && label.equals(pick.label) && cover.equals(pick.cover);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, cover, round);
    }
}
