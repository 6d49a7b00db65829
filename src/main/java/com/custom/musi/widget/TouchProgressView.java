/*
 * Draws a two-tone bar filled in proportion to a value between 0 and 100, and lets a touch
 * anywhere on it set that value. Every write goes through setProgress, which clamps the value and
 * redraws. onTouchEvent first maps the x position to the value and then reports down, move and up
 * to the listener. onDraw reads only the stored progress.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zone strength bar from 0 to 100. A touch sets the value from its position; code sets it with
 * setProgress or slideProgress, which do not call the listener.
 */
public class TouchProgressView extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnProgressChangedListener onProgressChangedListener;

    public TouchProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps out-of-range input: 150 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void slideProgress(int progress) {
        setProgress(progress);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it does not handle the touch.
        if (!isEnabled()) {
            return false;
        }
        // The x position maps linearly: on a 200-pixel bar a touch at x=50 gives 25, and dragging
        // past either edge clamps. max(1, width) avoids dividing by zero before layout.
        setProgress(Math.round(event.getX() * MAX / Math.max(1, getWidth())));
        if (onProgressChangedListener != null) {
            // The value is stored before the listener runs, so onStartChange can already read it
            // with getProgress; ACTION_CANCEL reports nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onProgressChangedListener.onStartChange(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onProgressChangedListener.onProgressChange(this, progress);
                    break;
                case MotionEvent.ACTION_UP:
                    onProgressChangedListener.onProgressChanged(this, progress);
                    break;
                default:
                    break;
            }
        }
        // Returns true so the view keeps receiving the move and up events of the same gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF4A5A79);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF3E78FF);
        // Float division keeps partial fills: a progress of 33 on a 300-pixel bar fills 99 pixels.
        canvas.drawRect(0, 0, getWidth() * progress / (float) MAX, getHeight(), paint);
    }

    public interface OnProgressChangedListener {
        void onStartChange(View view);

        void onProgressChange(View view, int progress);

        void onProgressChanged(View view, int progress);
    }
}
