/*
 * Settings holder for one swipe-menu entry. Setters are public, but the getters are
 * package-private, so only classes in this package read the values back.
 */
package com.custom.musi.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    private String title;
    private Drawable background;
    /**
     * Applied in sp units when the item's view is built.
     */
    private int titleSize;
    private int titleColor;
    /**
     * Width in pixels of the item's view; the open row shifts by the sum of all item widths.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(int resId) {
        // Resolved at once through the stored Context; the resource id itself is not kept.
        title = context.getString(resId);
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    String getTitle() {
        return title;
    }

    Drawable getBackground() {
        return background;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getWidth() {
        return width;
    }
}
