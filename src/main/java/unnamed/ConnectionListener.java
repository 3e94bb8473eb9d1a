/*
 * Told by CarConnectionMonitor when the car connection state flips.
 */
package unnamed;

public interface ConnectionListener {
    void run();
}
