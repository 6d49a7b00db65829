/*
 * Builds a tile from view_music with an icon, an open/closed label and a hint. setOpen swaps the
 * icon background and the label text, and setSelected recolors only the hint. The storage type,
 * the isNetWorkPlayed flag and the music name are only kept for callers: they are returned as set
 * and never change what is drawn.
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

public class McView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private View rootView;
    private TextView tvHint;

    private boolean selected = false;
    private boolean isOpen = true;

    private boolean isNetWorkPlayed = false;

    /**
     * Starts at 0, and musicName starts at null, until a caller sets them; no value is checked.
     */
    private int storageType = 0;
    private String  musicName;
    public McView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public McView(@NonNull Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // A null parent drops the layout root's params, so addView gives the root default
        // FrameLayout params that fill the tile.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_music, null);
        addView(rootView);
        imageView = rootView.findViewById(R.id.ivMusic);
        textView = rootView.findViewById(R.id.tvMusic);
        tvHint = rootView.findViewById(R.id.tvMusicHint);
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

    /**
     * The label shows the open or closed text resource, never the music name.
     */
    public void setOpen(boolean open) {
        isOpen = open;
        if (isOpen) {
            imageView.setBackgroundResource(R.mipmap.ic_music_pressed);
            textView.setText(R.string.text_open);
        } else {
            imageView.setBackgroundResource(R.mipmap.ic_music);
            textView.setText(R.string.text_close);
        }
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public boolean isNetWorkPlayed() {
        return isNetWorkPlayed;
    }

    public void setNetWorkPlayed(boolean netWorkPlayed) {
        isNetWorkPlayed = netWorkPlayed;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
}
