/*
 * Abstract base holding one mutable int state for subclasses.
 */
package unnamed;

public abstract class BaseState {
   public int state;
}
