/*
 * Two-argument function whose behaviour is chosen by the kind byte given at construction. Kinds 0
 * to 6 have their own cases, and any other value uses the default case.
 */
package unnamed;

import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ArgCombiner implements Function2 {
    public final byte kind;

    public ArgCombiner(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Object result;
        switch (this.kind) {
            // Joins strings: "" with element A gives "A", and "A" with element B gives "A, B".
            case 0:
                String joined = (String) first;
                CoroutineContext.Element item = (CoroutineContext.Element) second;
                joined.getClass();
                item.getClass();
                return joined.length() == 0 ? item.toString() : joined + ", " + item;
            // Adds the element to the context after removing any entry with the same key, and
            // keeps a dispatcher as the first part of the pair built.
            case 1:
                CoroutineContext coroutineContext = (CoroutineContext) first;
                CoroutineContext.Element output = (CoroutineContext.Element) second;
                CoroutineContext.Element added = output;
                coroutineContext.getClass();
                added.getClass();
                // If removing the element's key leaves the empty context, the element alone is the
                // result.
                CoroutineContext rest = coroutineContext.minusKey(added.getKey());
                EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                // Without a dispatcher the result is a pair of the element and the rest.
                if (rest != emptyContext) {
                    ContinuationInterceptor.Key dispatcherKey = ContinuationInterceptor.Key;
                    ContinuationInterceptor abstractDispatcher = (ContinuationInterceptor) rest.get(dispatcherKey);
                    if (abstractDispatcher == null) {
                        result = new CombinedContext(rest, added);
                    } else {
                        CoroutineContext remainder = rest.minusKey(dispatcherKey);
                        // A dispatcher D alone gives a pair of D and the element, while D plus
                        // another entry X gives a pair of D and a pair of the element and X.
                        if (remainder == emptyContext) {
                            result = new CombinedContext(added, abstractDispatcher);
                        } else {
                            result = new CombinedContext(new CombinedContext(remainder, added), abstractDispatcher);
                        }
                    }
                    return result;
                }
                result = added;
                return result;
            // Returns the first argument's boolean unchanged; the element is only cast.
            case 2:
                boolean booleanValue = ((Boolean) first).booleanValue();
                CoroutineContext.Element flagElement = (CoroutineContext.Element) second;
                return Boolean.valueOf(booleanValue);
            // Kinds 3 and 4 both return the context plus the element.
            case 3:
                return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
            case 4:
                return ((CoroutineContext) first).plus((CoroutineContext.Element) second);
            case 5:
                CoroutineContext.Element keptElement = (CoroutineContext.Element) second;
                return first;
            // A null first argument returns null; any other value reaches throwClassCast.
            case 6:
                if (first == null) {
                    CoroutineContext.Element nullElement = (CoroutineContext.Element) second;
                    return null;
                }
                ActionDispatcher.throwClassCast();
                return null;
            // Kind 5 and the default case both return the first argument unchanged.
            default:
                SlotArrays slots = (SlotArrays) first;
                CoroutineContext.Element element = (CoroutineContext.Element) second;
                return slots;
        }
    }
}
