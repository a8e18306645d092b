/*
 * Stand-in for the header-position listener of the sticky-header library fork the app was built
 * with (not published): StickyHeaderDecoration in this folder's sibling package reports where it
 * draws the top header.
 */
package lib.sticky.header.list.view.listener;

public interface HeaderPositionListener {

    /**
     * @param uptimeMillis when the header was drawn (SystemClock.uptimeMillis()).
     * @param position     the adapter position whose header is on top.
     * @param y            the top header's top edge relative to the list's top padding; 0 while
     *                     it sticks to the top, negative while the next header pushes it up.
     */
    void onPositionChanged(long uptimeMillis, int position, int y);
}
