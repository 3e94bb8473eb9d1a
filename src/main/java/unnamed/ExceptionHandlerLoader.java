/*
 * Builds the static handlers list once, at class initialization. The list holds one new
 * LegacyExceptionHandler, wrapped through the iterator and iterable adapters and converted by
 * SequenceUtils.toList. A failure while building the iterator is rethrown as a
 * ServiceConfigurationError that keeps the cause.
 */
package unnamed;

import kotlin.sequences.SequencesKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ExceptionHandlerLoader
{
    public static final List handlers;

    static {
        final Iterator iterator;
        try {
            iterator = Arrays.asList(new LegacyExceptionHandler[] { new LegacyExceptionHandler() }).iterator();
        }
        catch (final Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
        iterator.getClass();
        handlers = SequencesKt.toList(SequencesKt.asSequence(iterator));
    }
}
