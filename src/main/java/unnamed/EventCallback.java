/*
 * Callback that receives a PlayerResult together with the ControllerListener it concerns.
 */
package unnamed;

public interface EventCallback {
    void onEvent(ControllerListener controllerListener, PlayerResult playerResult);
}
