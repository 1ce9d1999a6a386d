/*
 * Seek bar standing upright with its maximum at the top. The base bar measures, sizes and draws as
 * if it were horizontal, with width and height swapped, and the canvas is then rotated. Touches
 * set progress from the vertical position.
 */
package com.velnorel.videoelements.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 垂直方向的seekBar
 */
public class VEVerticalSeekBar extends AppCompatSeekBar {

    public VEVerticalSeekBar(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the specs swapped, then swap the result back so the view's real width is
        // the bar's thickness.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public final void onDraw(Canvas c) {
        // Together these map a point drawn at (x, y) to (y, height − x), so the start of the bar
        // lands at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // the top of the bar is the maximum
                int i = getMax() - (int) (getMax() * event.getY() / getHeight());
                // For max 100 on a 400 px tall view, a touch at y 100 gives 100 − 25 = 75.
                setProgress(i);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
