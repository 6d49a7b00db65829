/*
 * TextView subclass that adds no behaviour and offers only the constructor that layout XML
 * inflation uses.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Bottom navigation label.
 */
public class ChangeColorIconTextView extends TextView {

    public ChangeColorIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
