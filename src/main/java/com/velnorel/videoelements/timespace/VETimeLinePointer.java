/*
 * Draws the timeline playhead as a single filled bar, positioned so its centre follows the
 * horizontal middle of the parent on every layout.
 */
package com.velnorel.videoelements.timespace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velnorel.videoelements.R;

public class VETimeLinePointer extends View {

    public Paint basePaint;
    public Paint pointerPaint;

    /**
     * Field initializers run after the View constructor returns, so resources are available here.
     */
    public int timelineHeight = (int) getResources().getDimension(R.dimen.timeline_height);
    public int pointerLineWidth = (int) getResources().getDimension(R.dimen.time_pointer_line);


    public VETimeLinePointer(Context context, AttributeSet attrs) {
        super(context, attrs);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setColor(getResources().getColor(R.color.white_smoke));
        basePaint.setStyle(Paint.Style.FILL);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(getResources().getColor(R.color.white_smoke));
        pointerPaint.setStyle(Paint.Style.FILL);

        new Path();

        // Parks the pointer off the left edge until the first layout places it.
        setXPos(-100);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = (timelineHeight - pointerLineWidth) / 2;
        canvas.drawRect(startX, 5, startX + pointerLineWidth, getHeight(), pointerPaint);
    }

    /**
     * The playhead stays in the middle of the timeline, which fills the same holder, so the bar
     * is centred on the holder's middle whenever the holder is laid out.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setXPos(((View) getParent()).getWidth() / 2f);
    }

    public void setXPos(float xPos) {
        // The bar sits in the middle of a box timelineHeight wide, so the view is shifted left by
        // half that box. With timelineHeight 40, line width 4 and xPos 200, setX gets 180 and the
        // bar covers 198 to 202.
        setX(xPos - (timelineHeight / 2f));
    }
}
