/*
 * Builds a tile from view_knead with an icon, an open/closed label and a hint. setOpen swaps the
 * icon background and the label text, and closing also resets the stored mode to 0; setSelected
 * recolors only the hint. The mode is held for callers and is never drawn.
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

public class KdView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private View rootView;
    private TextView tvHint;

    private boolean isOpen = true;
    private boolean selected = false;
    private int mode = 0;

    public KdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KdView(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // A null parent drops the layout root's params, so addView gives the root default
        // FrameLayout params that fill the tile.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_knead, null);
        addView(rootView);
        imageView = rootView.findViewById(R.id.ivKnead);
        textView = rootView.findViewById(R.id.tvKnead);
        tvHint = rootView.findViewById(R.id.tvKneadHint);
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does not call the View method, so the view's selected drawable state is unchanged.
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
        if (open) {
            imageView.setBackgroundResource(R.mipmap.ic_dream_knead_pressed);
            textView.setText(R.string.text_open);
        } else {
            imageView.setBackgroundResource(R.mipmap.ic_dream_knead);
            textView.setText(R.string.text_close);
            // Closing clears the mode, so reopening starts from 0 unless the caller sets it again.
            setMode(0);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
