/*
 * Builds a tile by inflating view_airpressure into itself and keeping its icon, value label and
 * hint label. setOpen swaps the icon background and the label color, setSelected recolors only the
 * hint, and setMode writes a preset label. Each setter stores its flag and redraws at once, so the
 * tile never reads its own state back. The earEye, fengchi and temple values are only held for
 * callers and are never shown.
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

import java.util.Locale;

public class ApView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private TextView tvHint;

    private View rootView;

    /**
     * Held for callers with these defaults; the setters take any int without a range check.
     */
    private int earEye = 50;
    private int fengchi = 20;
    private int temple = 80;

    private boolean isOpen = true;
    private boolean selected = false;
    private int mode = 0;

    public ApView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ApView(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Inflating with a null parent drops the layout root's params, so addView gives the root
        // default FrameLayout params that fill the tile.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_airpressure, null);
        addView(rootView);
        imageView = rootView.findViewById(R.id.ivAp);
        textView = rootView.findViewById(R.id.tvAp);
        tvHint = rootView.findViewById(R.id.tvApHint);

        // Only an exact France locale shrinks both labels to 10 sp; plain French or other French
        // regions keep the layout sizes.
        Locale curLocale = getResources().getConfiguration().locale;
        if (Locale.FRANCE.equals(curLocale)) {
            tvHint.setTextSize(10);
            textView.setTextSize(10);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Keeps its own flag instead of calling the View method, so the view's selected drawable state
     * does not change; only the hint is recolored.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            tvHint.setTextColor(0xFF3E78FF);
        } else {
            tvHint.setTextColor(0xFF4A5A79);
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Modes 0 and 4 show string resources, and 1, 2, 3 and 5 show fixed percentages (2 and 5 share
     * 55%). Any other value is stored but leaves the label as it was.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            textView.setText(R.string.text_round);
        } else if (mode == 1) {
            textView.setText("90%");
        } else if (mode == 2) {
            textView.setText("55%");
        } else if (mode == 3) {
            textView.setText("24%");
        } else if (mode == 4) {
            textView.setText(R.string.text_DIY);

        } else if (mode == 5) {
            textView.setText("55%");
        }
    }

    public void setOpen(boolean open) {
        isOpen = open;
        if (isOpen) {
            imageView.setBackgroundResource(R.mipmap.ic_airpressure_pressed);
            textView.setTextColor(0xFF3E78FF);
        } else {
            imageView.setBackgroundResource(R.mipmap.ic_airpressure);
            textView.setTextColor(0xFF4A5A79);
        }
    }

    public int getEarEye() {
        return earEye;
    }

    public void setEarEye(int earEye) {
        this.earEye = earEye;
    }

    public int getFengchi() {
        return fengchi;
    }

    public void setFengchi(int fengchi) {
        this.fengchi = fengchi;
    }

    public int getTemple() {
        return temple;
    }

    public void setTemple(int temple) {
        this.temple = temple;
    }
}
