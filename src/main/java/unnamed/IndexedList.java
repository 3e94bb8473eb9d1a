/*
 * AbstractList base that routes remove(int) to removeAt and size() to count, so subclasses
 * implement those two methods.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMutableList;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList extends AbstractList implements List, KMutableList {
   public IndexedList() {
   }

   @Override
   public final Object remove(int index) {
      return this.removeAt(index);
   }

   @Override
   public final int size() {
      return this.count();
   }

   public abstract int count();

   public abstract Object removeAt(int index);

   /**
    * The int argument is ignored.
    */
   public IndexedList(int marker) {
   }
}
