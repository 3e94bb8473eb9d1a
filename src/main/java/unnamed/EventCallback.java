/*
 * Callback that receives a FlagSet of player events with the ControllerListener it concerns.
 */
package unnamed;

import androidx.media3.common.FlagSet;

public interface EventCallback {
    void onEvent(ControllerListener controllerListener, FlagSet events);
}
