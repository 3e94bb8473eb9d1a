/*
 * Source that converts each output into an input with transform. A MappedSource passed in is
 * replaced by its inner source, so only the new transform applies and the inner transform is not
 * used.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public final class MappedSource implements CoroutineContext.Key {
   public final Function1 transform;
   public final CoroutineContext.Key source;

   public MappedSource(CoroutineContext.Key source, Function1 transform) {
      this.transform = transform;
      // Unwrap a mapped source so that chains stay one level deep
      if (source instanceof MappedSource) {
         source = ((MappedSource) source).source;
      }

      this.source = source;
   }

   /**
    * The cast assumes transform returns an Input.
    */
   public final CoroutineContext.Element getInputValue(CoroutineContext.Element output) {
      return (CoroutineContext.Element) this.transform.invoke(output);
   }
}
