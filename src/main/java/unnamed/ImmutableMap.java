/*
 * Read-only Map base whose subclasses supply get, size and factories for the key and entry sets.
 * Views are built on first request and cached in transient fields, so they are not serialized and
 * are rebuilt on demand. Every mutator throws UnsupportedOperationException. Lookups treat a null
 * from get as absent, so a key mapped to null reads as missing.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public abstract class ImmutableMap implements Map, Serializable {
  /** Returns an immutable map containing the same entries as {@code map}. A map that is
   * already immutable and not sorted is returned as it is. */
  public static <K, V> ImmutableMap copyOf(Map<K, V> map) {
    // A SortedMap is copied even when it is already an ImmutableMap.
    if ((map instanceof ImmutableMap) && !(map instanceof SortedMap)) {
      return (ImmutableMap) map;
    } else {
      Collection<Entry<K, V>> entries = map.entrySet();
      // The builder is sized to the entry count, or to 4 when entrySet returns null.
      int initialCapacity = (entries != null) ? entries.size() : 4;
      ImmutableMapBuilder mapBuilder = new ImmutableMapBuilder(initialCapacity);
      mapBuilder.putAllEntries(entries);
      return mapBuilder.build(true);
    }
  }

  /* =============== VALUES ================ */
  public abstract Object get(Object key);

  public final Object getOrDefault(Object key, Object defaultValue) {
    Object result = get(key);
    // A key mapped to null also yields the default.
    return (result != null) ? result : defaultValue;
  }

  public final Object put(Object k, Object v) { throw new UnsupportedOperationException(); }
  public final Object remove(Object o) { throw new UnsupportedOperationException(); }
  public final void putAll(Map map) { throw new UnsupportedOperationException(); }
  public final void clear() { throw new UnsupportedOperationException(); }

  /* =============== COLLECTIONS ================ */
  public final Set keySet() {
    ImmutableSet set = keySetCache;
    // The first call builds the key set, and later calls return that same instance.
    return (set != null) ? set : (keySetCache = createKeySet());
  }
  public abstract ImmutableKeySet createKeySet();

  public final Set entrySet() {
    ImmutableSet result = entrySetCache;
    return (result != null) ? result : (entrySetCache = createEntrySet());
  }
  public abstract ImmutableEntrySet createEntrySet();

  public Collection values() {
    return valuesView();
  }
  public ImmutableCollection createValues() {
    // values and containsValue reach this through valuesView, so a subclass must override it or
    // both throw AssertionError.
    throw new AssertionError("should never be called");
  }
  public ImmutableCollection valuesView() {
    ImmutableCollection result = valuesCache;
    return (result != null) ? result : (valuesCache = createValues());
  }

  /* =============== OBJECTS =============== */
  public final boolean containsKey(Object key) {
    return get(key) != null;
  }
  public final boolean containsValue(Object val) {
    return valuesView().contains(val);
  }

  public final boolean isEmpty() {
    return size() == 0;
  }

  public final int hashCode() {
    ImmutableSet set = entrySetCache;
    if (set == null) {
      set = createEntrySet();
      entrySetCache = set;
    }
    int hash = 0;
    for (Object entry : set) {
      // Sums the entry hashes with int wraparound; ~~ leaves the value unchanged, so the result is
      // the plain sum that Map.hashCode calls for when entries hash as Map.Entry does.
      hash = ~~(hash + (entry != null ? entry.hashCode() : 0));
    }
    return hash;
  }

  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof Map) {
      // Compares entry sets, so the map equals any Map with the same entries, whatever its class.
      return entrySet().equals(((Map<?, ?>) o).entrySet());
    }
    return false;
  }

  public final String toString() {
    int size = size();
    AppUtils.requireNonNegative(size, "size");
    // Reserves 8 characters per entry, capped at 2^30; the multiplication is done in long so a
    // large size cannot overflow, and 3 entries reserve 24.
    StringBuilder result = new StringBuilder((int) Math.min(size * (long) 8, 1073741824L));
    result.append('{');
    boolean first = true;
    for (Entry entry : (Set<Entry>) entrySet()) {
      if (!first) result.append(", ");
      first = false;
      result.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return result.append('}').toString();
  }

  public transient ImmutableSet entrySetCache;
  public transient ImmutableSet keySetCache;
  public transient ImmutableCollection valuesCache;
}
