/*
 * Collects entries for an ImmutableMap in insertion order; build gives a map over a private copy.
 * With failOnDuplicate, a key put twice throws IllegalArgumentException; otherwise the last value
 * wins. Null keys or values throw NullPointerException.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries build up in one LinkedHashMap through putAllEntries, which also sets a sticky duplicate
 * flag. build checks that flag, then copies the map, so entries put after build do not reach the
 * map it returned. The returned map's key set, entry set and values all read that one copy.
 */
public final class ImmutableMapBuilder {
  public final LinkedHashMap entries;
  public boolean duplicate;

  public ImmutableMapBuilder(int initialCapacity) {
    // A capacity of zero or less becomes 1, since LinkedHashMap throws IllegalArgumentException
    // for a negative capacity.
    entries = new LinkedHashMap(Math.max(initialCapacity, 1));
  }

  public ImmutableMapBuilder putAllEntries(Collection<? extends Map.Entry> entries) {
    for (Map.Entry entry : entries) {
      Object key = entry.getKey();
      Object value = entry.getValue();
      if (key == null || value == null) throw new NullPointerException("null entry: " + key + "=" + value);
      // Values are never null here, so a non-null return means the key was already present. The
      // new value replaces the old one but keeps the key's first position: putting a=1 and then
      // a=2 leaves a=2 in a's original slot and sets duplicate.
      if (this.entries.put(key, value) != null) duplicate = true;
    }
    return this;
  }

  public ImmutableMap build(boolean failOnDuplicate) {
    // The flag is never cleared, so one repeated key in any earlier call fails every strict build.
    if (failOnDuplicate && duplicate) throw new IllegalArgumentException("Multiple entries with same key");
    final LinkedHashMap copy = new LinkedHashMap(entries);
    return new ImmutableMap() {
      @Override
      public Object get(Object key) {
        return copy.get(key);
      }

      @Override
      public int size() {
        return copy.size();
      }

      @Override
      public ImmutableKeySet createKeySet() {
        return new ImmutableKeySet(copy);
      }

      @Override
      public ImmutableEntrySet createEntrySet() {
        return new ImmutableEntrySet(copy);
      }

      @Override
      public ImmutableCollection createValues() {
        return new ImmutableCollection() {
          @Override
          public com.google.common.collect.UnmodifiableIterator unmodifiableIterator() {
            return ImmutableSet.iterate(copy.values());
          }

          @Override
          public java.util.Iterator iterator() {
            return unmodifiableIterator();
          }

          @Override
          public int size() {
            return copy.size();
          }

          @Override
          public AbstractImmutableList asImmutableList() {
            // Each call copies the values into a new array through toArray.
            Object[] array = toArray();
            return AbstractImmutableList.construct(array.length, array);
          }
        };
      }
    };
  }
}
