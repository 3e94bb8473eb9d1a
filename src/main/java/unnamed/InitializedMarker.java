/*
 * Placeholder value stored for a startup initializer class once it has been set up; the kind byte
 * only tells markers apart.
 */
package unnamed;

public final class InitializedMarker {
    public final byte kind;

    public InitializedMarker(byte kind) {
        this.kind = kind;
    }
}
