/*
 * Shows an icon and a text label as one selectable button, styled from CheckButtonView XML
 * attributes. The constructor reads the attributes and binds both children, then hands off to
 * init, which applies the text, color, size, icon and top margin once. Selection set on the button
 * is pushed down to both children so their state lists follow it, and a listener hears every
 * change. With group mode on, a click only ever selects the button, and it does so before normal
 * click handling runs.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.custom.musi.R;

/**
 * <p>File descripition:基本可选中控件
 *
 */

public class CheckButtonView extends LinearLayout {

    @BindView(R.id.ivIcon)
    ImageView ivIcon;
    @BindView(R.id.tvName)
    TextView tvName;

    private final Drawable mImgSrc;
    private final CharSequence mText;
    private final int mTextSize;
    private final ColorStateList mTextColor;
    private final int cbTextMarginTop;
    private boolean byGroup = false;

    public CheckButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckButtonView, defStyleAttr, 0);
        // cbLayout lets a caller swap in another layout, but that layout must still contain ivIcon
        // and tvName or binding fails.
        int res = a.getResourceId(R.styleable.CheckButtonView_cbLayout, R.layout.layout_check_button);
        // Inflating with this as parent attaches the layout and returns this, so binding searches
        // the button itself.
        View view = layoutInflater.inflate(res, this);
        ButterKnife.bind(this, view);
        mImgSrc = a.getDrawable(R.styleable.CheckButtonView_cbImgSrc);
        mText = a.getText(R.styleable.CheckButtonView_cbText);
        // A missing size falls back to 20 raw pixels, applied later with a pixel unit, so it does
        // not scale with density.
        mTextSize = a.getDimensionPixelSize(R.styleable.CheckButtonView_cbTextSize, 20);
        mTextColor = a.getColorStateList(R.styleable.CheckButtonView_cbTextColor);
        cbTextMarginTop = a.getDimensionPixelOffset(R.styleable.CheckButtonView_cbTextMarginTop, 0);
        a.recycle();
        init(context);
    }

    public CheckButtonView(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Without cbTextColor the label uses the white color resource for every state.
        tvName.setTextColor(mTextColor != null ? mTextColor : ColorStateList
                .valueOf(getResources().getColor(R.color.white)));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        tvName.setText(mText);
        ivIcon.setImageDrawable(mImgSrc);
        // Replaces the label's layout params from the XML with wrap-content plus the top margin,
        // so any other params set there are lost.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, cbTextMarginTop, 0, 0);
        tvName.setLayoutParams(lp);
    }


    @Override
    public void setSelected(boolean select) {
        super.setSelected(select);
        tvName.setSelected(select);
        ivIcon.setSelected(select);
        // Fires on every call, even when the state is unchanged.
        if (mOnSelectedChangeWidgetListener != null)
            mOnSelectedChangeWidgetListener.onSelectedChanged(this, select);
    }

    public void setListenerByGroup(boolean byGroup) {
        this.byGroup = byGroup;
    }

    @Override
    public boolean performClick() {
        // Selects before the click listener runs, so that listener already sees the selected
        // state; a group click never clears selection.
        if (byGroup)
            setSelected(true);
        boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }


    private OnSelectedChangeListener mOnSelectedChangeWidgetListener;

    public void setOnSelectedChangeWidgetListener(OnSelectedChangeListener onSelectedChangeWidgetListener) {
        // A listener makes the button clickable, but passing null later leaves it clickable.
        if (onSelectedChangeWidgetListener != null)
            setClickable(true);
        mOnSelectedChangeWidgetListener = onSelectedChangeWidgetListener;
    }


    public interface OnSelectedChangeListener {
        void onSelectedChanged(CheckButtonView view, boolean selected);
    }

    /**
     * Changes only the label; the attribute text read at construction is not updated.
     */
    public void setText(String name) {
        tvName.setText(name);
    }

    public void setTextColor(int color) {
        tvName.setTextColor(color);
    }

    public void setTextColor(ColorStateList colorStateList) {
        tvName.setTextColor(colorStateList);
    }

    public void setIvIcon(int img) {
        ivIcon.setImageResource(img);
    }
}
