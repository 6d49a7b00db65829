/*
 * Builds a mode button in code from a view id, an image resource and a mode number. It inflates
 * view_model_control into itself, binds the image, and sets params so that equal siblings share a
 * horizontal row.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.custom.musi.R;

public class ModelView extends LinearLayout {
    @BindView(R.id.ivMode)
    ImageView ivMode;
    @BindView(R.id.llModelParent)
    LinearLayout llModelParent;

    private int mode;

    public ModelView(Context context, int id, int srcId, int mode) {
        super(context);
        init(context, id, srcId, mode);
    }

    private void init(Context context, int id, int srcId, int mode) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_model_control, this);
        ButterKnife.bind(this, view);
        // A just-built view has no params yet, so this always sets zero width with weight 1; in a
        // horizontal LinearLayout, three such buttons each get a third of the width.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        }
        setLayoutParams(layoutParams);
        setId(id);
        ivMode.setImageResource(srcId);
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
