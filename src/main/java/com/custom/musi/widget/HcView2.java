/*
 * Shows a temperature tile built from view_hotcompress. Its label starts from the saved UI config
 * and, while the tile is selected and open, follows temperature broadcasts. setSelected(true)
 * restyles the tile and registers the receiver, and setSelected(false) restyles it back and
 * unregisters. Attach and detach repeat that registration for a selected tile, so it does not
 * outlive the window. setOpen either reloads the saved temperature or shows the closed text. The
 * context must be a BaseActivity, since the saved config is read through it.
 */
package com.custom.musi.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.MusiApplication;
import com.custom.musi.R;
import com.custom.musi.base.BaseActivity;
import com.custom.musi.bean.UiConfigBean;

public class HcView2 extends FrameLayout {

    /**
     * Senders must use this exact action, with the temperature as a String extra under
     * TEMPERATURE_EXTRA.
     */
    public final static String HOT_COMPRESS_ACTION = "com.breo.luson.breo.widget.hcview.hotCompress";
    public final static String TEMPERATURE_EXTRA = "temperature.extra";


    private ImageView imageView;
    private TextView textView;
    private View rootView;
    private TextView tvHint;

    private boolean selected = false;
    private boolean isOpen = true;
    private BroadcastReceiver broadcastReceiver;

    public HcView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HcView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HcView2(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_hotcompress, null);
        addView(rootView);
        imageView = rootView.findViewById(R.id.ivHc);
        textView = rootView.findViewById(R.id.tvHc);
        tvHint = rootView.findViewById(R.id.tvHcHint);
        // The label is filled from saved config at construction, before any broadcast can arrive.
        textView.setText(getSharedTemp());
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String temp = intent.getStringExtra(TEMPERATURE_EXTRA);
                // A broadcast without the extra sets the label to null, which leaves it empty. A
                // closed tile keeps its closed label.
                if (action.equals(HOT_COMPRESS_ACTION) && isOpen) {
                    // The broadcast text is shown as sent, without the degree sign that
                    // getSharedTemp adds.
                    textView.setText(temp);
                }
            }
        };
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
        if (selected) {
            imageView.setBackgroundResource(R.mipmap.ic_hotcompress_pressed);
            textView.setTextColor(0xFFFFB600);
            tvHint.setTextColor(0xFFFFB600);
            // Each selection registers the receiver again. It is unregistered through
            // setSelected(false), or when the tile leaves the window.
            getContext().registerReceiver(broadcastReceiver, new IntentFilter(HOT_COMPRESS_ACTION));   //注册广播,监听热敷温度变化
        } else {
            imageView.setBackgroundResource(R.mipmap.ic_hotcompress);
            textView.setTextColor(0xFFFFFFFF);
            tvHint.setTextColor(0xFFFFFFFF);
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, such as a deselect before any selection; that case is caught and only
            // logged.
            try {
                if (broadcastReceiver != null)
                    getContext().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selected) {
            getContext().registerReceiver(broadcastReceiver, new IntentFilter(HOT_COMPRESS_ACTION));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a selected tile holds a registration, so only then is it removed.
        if (selected) {
            getContext().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Reads the saved UI config through the host activity; if none is saved, a fresh UiConfigBean
     * supplies its default temperature. A stored value of 42 gives the label 42°.
     */
    private String getSharedTemp() {
        UiConfigBean uiConfigBean;
        uiConfigBean = ((BaseActivity) getContext()).getBreoApplication().getSharedPreferencesUtils()
                .getObject(MusiApplication.UI_CONFIG_BEAN_KEY, UiConfigBean.class);
        if (uiConfigBean == null) {
            uiConfigBean = new UiConfigBean();
        }
        return String.format("%s°", String.valueOf(uiConfigBean.getHotCompressTemp()));
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
        if (isOpen) {
            // Reopening shows the saved temperature again, not the last broadcast value.
            textView.setText(getSharedTemp());
        } else {
            textView.setText(R.string.text_close);
        }
    }

}
