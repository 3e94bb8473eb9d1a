package unnamed;

/**
 * Immutable pair of strings with value equality; equals and hashCode read both fields, so neither
 * may be null.
 */
public final class TitleLine {
    public final String title;
    public final String line;

    public TitleLine(String title, String line) {
        this.title = title;
        this.line = line;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TitleLine) {
                TitleLine other = (TitleLine) obj;
                return title.equals(other.title) && line.equals(other.line);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier combination: equal pairs hash equally, and swapping title and
        // line usually changes the hash.
        return (title.hashCode() * 31) + line.hashCode();
    }

    @Override
    public final String toString() {
        return "Look(title=" + title + ", line=" + line + ")";
    }
}
