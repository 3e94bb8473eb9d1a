/*
 * Takes one value once it is ready, such as a finished future.
 */
package unnamed;

public interface ResultConsumer {
    void accept(Object obj);
}
