/*
 * Builds a tile by inflating view_hotcompress into itself and keeping its icon, value label and
 * hint. setOpen swaps the icon background and the label color, while setSelected recolors only the
 * hint; both store a flag that the matching getter returns.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.R;

public class HcView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private View rootView;
    private TextView tvHint;

    private boolean selected = false;
    /**
     * Starts true, although no open look is applied until setOpen is called; the layout's own look
     * shows first.
     */
    private boolean isOpen = true;

    public HcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HcView(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // A null parent drops the layout root's params, so addView gives the root default
        // FrameLayout params that fill the tile.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_hotcompress, null);
        addView(rootView);
        imageView = rootView.findViewById(R.id.ivHc);
        textView = rootView.findViewById(R.id.tvHc);
        tvHint = rootView.findViewById(R.id.tvHcHint);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does not call the View method, so the view's selected drawable state stays as it was.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            tvHint.setTextColor(0xFF3E78FF);
        } else {
            tvHint.setTextColor(0xFF4A5A79);
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
        if (isOpen) {
            imageView.setBackgroundResource(R.mipmap.ic_hotcompress_pressed);
            textView.setTextColor(0xFF3E78FF);
        } else {
            imageView.setBackgroundResource(R.mipmap.ic_hotcompress);
            textView.setTextColor(0xFF4A5A79);
        }
    }

}
