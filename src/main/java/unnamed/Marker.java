/*
 * Named sentinel object compared by identity, such as CLOSED, NO_OWNER or NULL; toString shows the
 * name in angle brackets. kind tells which sentinel family it belongs to.
 */
package unnamed;

public final class Marker {
    public final String symbol;
    public final byte kind;

    public Marker(String symbol, byte kind) {
        this.symbol = symbol;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + this.symbol + '>';
    }
}
