/*
 * Controller-side session core: the binder results go back through, the stub they are sent for
 * and whether it was released.
 */
package unnamed;

public class MediaSessionImpl {
    public ActionResult sessionBinder;
    public Object controllerStub;
    public boolean released;
    public SessionHolder holder;

    /** Own items, list items, and the merged and display lists built from them. */
    public AbstractImmutableList ownItems = AbstractImmutableList.copyOf(java.util.Collections.emptyList());
    public AbstractImmutableList listItems = AbstractImmutableList.copyOf(java.util.Collections.emptyList());
    public com.google.common.collect.ImmutableList mergedItems = com.google.common.collect.ImmutableList.of();
    public com.google.common.collect.ImmutableList displayItems = com.google.common.collect.ImmutableList.of();
    public int sortOrder;
    public long shuffleSeed;
    public int repeatMode;

    public boolean isActive() {
        return !this.released;
    }

    public int currentQueueVersion() {
        return 0;
    }

    /** The own items followed by the list items. */
    public static com.google.common.collect.ImmutableList buildMergedItems(java.util.List ownItems, java.util.List listItems, int sortOrder, long shuffleSeed, int repeatMode) {
        return new com.google.common.collect.ImmutableList.Builder().addAll(ownItems).addAll(listItems).build();
    }

    /** The display list is the merged list as it is. */
    public static com.google.common.collect.ImmutableList buildDisplayItems(java.util.List mergedItems, java.util.List listItems, int repeatMode, int sortOrder, long shuffleSeed, int queueVersion) {
        return com.google.common.collect.ImmutableList.copyOf(mergedItems);
    }
}
