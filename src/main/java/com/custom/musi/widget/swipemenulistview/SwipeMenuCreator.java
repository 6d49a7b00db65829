package com.custom.musi.widget.swipemenulistview;

/**
 * Fills the menu of one row.
 */
public interface SwipeMenuCreator {
    /**
     * Called once for each new row layout, with a fresh, empty menu.
     */
    void create(SwipeMenu menu);
}
