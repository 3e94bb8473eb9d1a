/*
 * Linked value node; a chain of them holds the values a labelled dispatcher prints in toString.
 */
package unnamed;

public class Node {
    public final byte kind;
    public Object value;
    public Node next;

    /** Legacy controller use: the callbacks registered and the platform controller. */
    public Object callbacks;
    public Object controller;

    public Node(byte kind) {
        this.kind = kind;
    }

    public Node(android.content.Context context, SessionToken token) {
        this.kind = 0;
        this.callbacks = new java.util.HashSet();
    }
}
