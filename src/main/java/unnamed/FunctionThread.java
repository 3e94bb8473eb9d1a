/*
 * Thread that runs the given Kotlin no-argument function when started and discards its result.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class FunctionThread extends Thread {
    public final Function0 block;

    public FunctionThread(final Function0 block) {
        this.block = block;
    }

    @Override
    public void run() {
        block.invoke();
    }
}
