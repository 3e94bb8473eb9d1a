/*
 * Supplies the calling thread's ThreadLocalRandom as a Random; the constructor passes 0 to
 * ThreadLocalBase.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import kotlin.random.AbstractPlatformRandom;

public abstract class RandomProvider extends AbstractPlatformRandom {
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        current.getClass();
        return current;
    }

    public RandomProvider() {
        super();
    }
}
