/*
 * Key set of an ImmutableMap: the map's keys, in the map's order.
 */
package unnamed;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Map;

public class ImmutableKeySet extends ImmutableSet {
  public final Map map;

  public ImmutableKeySet(Map map) {
    this.map = map;
  }

  @Override
  public UnmodifiableIterator unmodifiableIterator() {
    return ImmutableSet.iterate(map.keySet());
  }

  @Override
  public int size() {
    return map.size();
  }
}
