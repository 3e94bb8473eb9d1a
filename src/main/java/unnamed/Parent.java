/*
 * A node that holds an ordered run of children, read by position; KindIterable walks them
 * forwards (ChildrenIterator) or backwards (ReverseIterator).
 */
package unnamed;

public interface Parent {
    int getChildCount();

    Object getChildAt(int index);
}
