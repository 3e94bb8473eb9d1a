/*
 * Connection settings; handler is where callbacks run, or null for the current thread.
 */
package unnamed;

import android.os.Handler;

public final class Config {
    public Handler handler;
}
