/*
 * Image button that swaps between an on and an off image and, while glowing, stretches a shadow
 * bitmap over its whole area. The on image comes from the first attribute of the VEImageButton
 * styleable, or else from the button's own image, which also serves as the off image. A touch-down
 * lights the glow and schedules it off after 500 ms, and lifting the finger turns it off at once.
 * setGlow always requests a redraw so onDraw picks up the flag.
 */
package com.velnorel.videoelements.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.velnorel.videoelements.R;

/**
 * 图形按钮
 */
public class VEImageButton extends AppCompatImageButton {

    public Drawable onDrawable = null;
    public Drawable offDrawable = null;
    public Bitmap shadowBitmap;
    public Rect srcRect;
    public Rect destRect;

    public boolean on = false;
    public boolean glowing = false;

    public VEImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        destRect = new Rect(0, 0, 0, 0);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VEImageButton, 0, 0);
        try {
            onDrawable = a.getDrawable(0);
        } finally {
            a.recycle();
        }

        if (onDrawable == null) {
            onDrawable = getDrawable();
        }

        offDrawable = getDrawable();

        // The btn_shadow resource must be a bitmap drawable, or this cast throws.
        shadowBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_shadow)).getBitmap();

        srcRect = new Rect(0, 0, shadowBitmap.getWidth(), shadowBitmap.getHeight());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (glowing) {
            // destRect is resized to the current view size on every draw, so the shadow's full
            // source rectangle is scaled to cover the button.
            destRect.right = getWidth();
            destRect.bottom = getHeight();

            canvas.drawBitmap(shadowBitmap, srcRect, destRect, null);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setGlow(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setGlow(false);
                    }
                }, 500);
                break;
            case MotionEvent.ACTION_UP:
                setGlow(false);
                break;
        }

        // Always consuming the event keeps the later move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setOnOff(boolean isOn) {
        on = isOn;
        if (on) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

    public void setGlow(boolean glow){
        glowing = glow;
        invalidate();
    }
}
