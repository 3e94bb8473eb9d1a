/*
 * A session request handled for a connected controller with a sequence number; returns its
 * result.
 */
package unnamed;

public interface MethodHandler {
    Object handleCommand(SessionHost host, ConnectedController controllerInfo, int sequence);
}
