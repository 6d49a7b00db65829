/*
 * ListView that wraps its adapter so every row becomes a MenuLayout: the adapter's own row plus a
 * hidden strip of items built by menuCreator. onTouchEvent watches for a mostly horizontal drag
 * beyond the touch slop. Once a drag starts, the list's own handling is cancelled, and on release
 * the row's menu opens or closes depending on the drag's sign. At most one row is open, tracked by
 * openPosition, which getView reapplies as rows are recycled.
 */
package com.custom.musi.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * List whose rows uncover a menu when swiped in the set direction. A tap on a menu item goes to
 * the OnMenuItemClickListener; a plain tap on a row still reaches the item click listener.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Used as sign multipliers: times the drag distance it decides between open and close, and
     * times the menu width it gives the row's shift.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Smallest movement, in pixels, that counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private OnMenuStateChangeListener onMenuStateChangeListener;
    private float downX;
    private float downY;
    /**
     * Adapter position under the finger at ACTION_DOWN, or INVALID_POSITION when the press hit no
     * row.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * Adapter position of the single open row, or INVALID_POSITION when no row is open.
     */
    private int openPosition = INVALID_POSITION;
    /**
     * True from the move that passes the slop until ACTION_UP; while it is set, moves are not
     * passed to the ListView.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        onMenuStateChangeListener = listener;
    }

    /**
     * Rows that already exist keep the menu gravity chosen when they were built, but setOpen and
     * onTouchEvent read the new sign at once.
     */
    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Because of the wrapping, getAdapter returns the MenuAdapter, not the adapter that was
        // passed in.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A swipe starts only once per gesture, and only when horizontal travel exceeds
                // both the slop and the vertical travel. With a slop of 8, dx=12 and dy=5 starts a
                // swipe, while dx=12 and dy=15 stays a scroll.
                if (!swiping && touchPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchPosition);
                    }
                    // A copy marked ACTION_CANCEL ends the ListView's own press and scroll
                    // tracking, so the row neither scrolls nor clicks; recycle then returns the
                    // copy to the pool.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Every later move of the swipe is consumed here.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    // With DIRECTION_LEFT (1), a leftward drag (dx<0) makes the product negative
                    // and opens the menu; any other release closes the open row. With
                    // DIRECTION_RIGHT (-1) the signs flip.
                    if ((ev.getX() - downX) * direction < 0) {
                        openMenu(touchPosition);
                    } else {
                        closeMenu();
                    }
                    // Consuming the up event means a swipe never ends in an item click.
                    return true;
                }
                break;
            default:
                break;
        }
        // Taps and vertical scrolls fall through to the normal ListView handling.
        return super.onTouchEvent(ev);
    }

    private MenuLayout rowAt(int position) {
        // Converts an adapter position to a child index; the result is null when the row is off
        // screen or is not a MenuLayout.
        View row = getChildAt(position - getFirstVisiblePosition());
        return row instanceof MenuLayout ? (MenuLayout) row : null;
    }

    private void openMenu(int position) {
        // Closing any other row first keeps at most one row open.
        closeMenu();
        MenuLayout row = rowAt(position);
        // When the row is off screen nothing opens, and openPosition stays invalid because
        // closeMenu cleared it.
        if (row != null) {
            row.setOpen(true);
            openPosition = position;
            if (onMenuStateChangeListener != null) {
                onMenuStateChangeListener.onMenuOpen(position);
            }
        }
    }

    private void closeMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        int position = openPosition;
        // Cleared before the callback runs, so the listener already sees no open row.
        openPosition = INVALID_POSITION;
        MenuLayout row = rowAt(position);
        if (row != null) {
            row.setOpen(false);
        }
        // The close is reported even when the row is off screen; getView later draws that row
        // closed because openPosition no longer matches.
        if (onMenuStateChangeListener != null) {
            onMenuStateChangeListener.onMenuClose(position);
        }
    }

    /**
     * A row: the adapter's own view with the menu laid over its swiped-to side.
     */
    private class MenuLayout extends FrameLayout {
        final View contentView;
        final LinearLayout menuView;
        final SwipeMenu menu = new SwipeMenu();
        /**
         * Adapter position of this row, refreshed by getView on every reuse; menu item clicks
         * report it.
         */
        int position;

        MenuLayout(View contentView) {
            super(SwipeMenuListView.this.getContext());
            this.contentView = contentView;
            addView(contentView);
            menuView = new LinearLayout(getContext());
            // Each row gets its own SwipeMenu, filled once when the layout is built; without a
            // creator the menu stays empty.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(items.get(i), i));
            }
            // The strip sits on the side the content moves away from: END for DIRECTION_LEFT and
            // START for DIRECTION_RIGHT.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
            setOpen(false);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setText(item.getTitle());
            view.setBackground(item.getBackground());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            view.setGravity(Gravity.CENTER);
            // Width comes from the item, in pixels, and the height fills the row.
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that returns true keeps the menu open; a missing listener or a
                    // false result closes it.
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        closeMenu();
                    }
                }
            });
            return view;
        }

        void setOpen(boolean open) {
            // GONE rather than merely covered, so a closed row's items cannot be tapped.
            menuView.setVisibility(open ? VISIBLE : GONE);
            int menuWidth = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                menuWidth += item.getWidth();
            }
            // The content shifts by the total item width, opposite to the direction sign: with
            // DIRECTION_LEFT and two 90-pixel items it moves to -180.
            contentView.setTranslationX(open ? -direction * menuWidth : 0);
        }
    }

    /**
     * Wraps each row of the given adapter in a MenuLayout.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout layout = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
            // The inner content view is offered as the convert view, so the wrapped adapter can
            // recycle it.
            View content = adapter.getView(position, layout == null ? null : layout.contentView, parent);
            // A new layout, which also rebuilds the menu through the creator, is built when
            // nothing was recycled or the adapter returned a view other than the one offered.
            if (layout == null || layout.contentView != content) {
                layout = new MenuLayout(content);
            }
            layout.position = position;
            // Reapplied on every call, because a recycled layout may have been open for a
            // different position.
            layout.setOpen(position == openPosition);
            return layout;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its data change notices reach
            // the ListView directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Return true to keep the menu open after the tap.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        /**
         * Positions are adapter positions, as for every listener in this class.
         */
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }
}
