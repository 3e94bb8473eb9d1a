/*
 * Owner of a session-token connection: its context and the connection settings.
 */
package unnamed;

import android.content.Context;

public class Owner {
    public Context context;
    public Config config = new Config();
    public Node node;
    public NodeCallback callback;
}
