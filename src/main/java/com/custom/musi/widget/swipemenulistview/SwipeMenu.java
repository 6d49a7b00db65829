package com.custom.musi.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a swipe uncovers on one row.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the list itself, not a copy; adding to it changes the menu.
        return menuItems;
    }
}
