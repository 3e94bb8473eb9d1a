/*
 * Entry set of an ImmutableMap: the map's entries, in the map's order.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Map;

public class ImmutableEntrySet extends ImmutableSet {
  public final Map map;

  public ImmutableEntrySet(Map map) {
    this.map = map;
  }

  @Override
  public UnmodifiableIterator unmodifiableIterator() {
    return ImmutableSet.iterate(java.util.Collections.unmodifiableMap(map).entrySet());
  }

  @Override
  public int size() {
    return map.size();
  }
}
