/*
 * Two-argument function whose behaviour is chosen by the kind byte given at construction. Kinds 0
 * to 6 have their own cases, and any other value uses the default case.
 */
package unnamed;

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
                String str = (String) first;
                Output option = (Output) second;
                str.getClass();
                option.getClass();
                return str.length() == 0 ? option.toString() : str + ", " + ((Object) option);
            // Adds the element to the context after removing any entry with the same key, and
            // keeps a dispatcher as the first part of the pair built.
            case 1:
                CoroutineContext coroutineContext = (CoroutineContext) first;
                Output output = (Output) second;
                Output added = output;
                coroutineContext.getClass();
                added.getClass();
                // If removing the element's key leaves the empty context, the element alone is the
                // result.
                CoroutineContext rest = coroutineContext.minusKey(added.getKey());
                EmptyContext emptyContext = EmptyContext.INSTANCE;
                // Without a dispatcher the result is a pair of the element and the rest.
                if (rest != emptyContext) {
                    CacheTag dispatcherKey = CacheTag.DISPATCHER_KEY;
                    AbstractDispatcher abstractDispatcher = (AbstractDispatcher) rest.get(dispatcherKey);
                    if (abstractDispatcher == null) {
                        result = new ContextPair(added, rest);
                    } else {
                        CoroutineContext remainder = rest.minusKey(dispatcherKey);
                        // A dispatcher D alone gives a pair of D and the element, while D plus
                        // another entry X gives a pair of D and a pair of the element and X.
                        if (remainder == emptyContext) {
                            result = new ContextPair(abstractDispatcher, added);
                        } else {
                            result = new ContextPair(abstractDispatcher, new ContextPair(added, remainder));
                        }
                    }
                    return result;
                }
                result = added;
                return result;
            // Returns the first argument's boolean unchanged; the element is only cast.
            case 2:
                boolean booleanValue = ((Boolean) first).booleanValue();
                Output flagElement = (Output) second;
                return Boolean.valueOf(booleanValue);
            // Kinds 3 and 4 both return the context plus the element.
            case 3:
                return ((CoroutineContext) first).plus((Output) second);
            case 4:
                return ((CoroutineContext) first).plus((Output) second);
            case 5:
                Output keptElement = (Output) second;
                return first;
            // A null first argument returns null; any other value reaches throwClassCast.
            case 6:
                if (first == null) {
                    Output nullElement = (Output) second;
                    return null;
                }
                ActionDispatcher.throwClassCast();
                return null;
            // Kind 5 and the default case both return the first argument unchanged.
            default:
                SlotArrays buildList = (SlotArrays) first;
                Output element = (Output) second;
                return buildList;
        }
    }
}
