/*
 * Draws a time ruler: tick lines and time labels across the view width, spaced by a zoom scale and
 * shifted by a start offset, with the scale and offset setters each requesting a redraw. Paints,
 * text size and offsets are read from resources once at construction, and the bottom of every tick
 * is set to 90% of the height on each size change. Touches go to a gesture detector whose
 * callbacks all report unhandled, and the listener is only stored.
 */
package com.velnorel.videoelements.timespace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velnorel.videoelements.R;

public class VETimeLine extends View implements GestureDetector.OnGestureListener {

    public Paint linePaint;
    public Paint frameLabelPaint;
    public Paint timeTextPaint;
    public GestureDetector gestureDetector;
    public float lineBottom = 0;
    public int textSize = 0;
    public int textOffset = 0;
    public int lineOffset = 0;

    public float scale = 1;
    public float startOffset = 0;

    public boolean sizeInitialized = false;
    public TimeLineListener timeLineListener;

    public VETimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.white_smoke_dark));

        frameLabelPaint = new Paint();
        frameLabelPaint.setColor(getContext().getResources().getColor(R.color.video_wave_bg));

        timeTextPaint = new Paint();
        timeTextPaint.setColor(getContext().getResources().getColor(R.color.white_smoke));
        timeTextPaint.setAntiAlias(true);

        textSize = (int) getResources().getDimension(R.dimen.timeline_textsize);

        timeTextPaint.setTextSize(textSize);
        frameLabelPaint.setTextSize(textSize);

        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.timeline_stroke));

        // The view has no size yet here, so this is 0 until onSizeChanged sets it.
        lineBottom = getHeight();

        textOffset = (int) getResources().getDimension(R.dimen.timeline_text_offset);
        lineOffset = (int) getResources().getDimension(R.dimen.timeline_line_offset);

        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both tables step by zoom: below 0.03 the divisor is 32 and the base interval 480, rising
        // through 16/240, 8/120, 4/60 and 2/30 to 1/15 at 0.5 and above. After scaling, the
        // interval for scale 0.2 is 60 × 0.2 = 12.
        float widthDivisor = scale < 0.03 ? 32 : scale < 0.05 ? 16 : scale < 0.1 ? 8 : scale < 0.25 ? 4 : scale < 0.5 ? 2 : 1;
        float time = scale < 0.03 ? 480 : scale < 0.05 ? 240 : scale < 0.1 ? 120 : scale < 0.25 ? 60 : scale < 0.5 ? 30 : 15;

        time *= scale;

        // pixel position of the left edge, shifted so the view center stays fixed while scaling
        int center = (int) (startOffset + getWidth() / 2);
        // For startOffset 0, width 400 and scale 2, center is 200, scaledCenter is 400 and origin
        // is 200.
        int scaledCenter = (int) (center * scale);
        float origin = (int) (startOffset + (scaledCenter - center));
        float position = origin;
        // Each pass advances one pixel column; position is the ruler coordinate and position −
        // origin is the screen x. A tick is drawn where position modulo its spacing truncates to
        // 0, that is, within one unit past a multiple.
        for (int x = 0; x < getWidth(); x++) {
            position += 1;
            // The three finest tick levels, at spacings time/3, time/1.5 and time × 2, appear only
            // above scales 3, 2 and 1.2 respectively, and all share the same short height.
            if ((int) (position % (time / 3)) == 0 && scale > 3) {
                canvas.drawLine(position - origin, lineOffset*1.3f, position - origin, lineBottom, linePaint);
            }

            if ((int) (position % (time / 1.5f)) == 0 && scale > 2) {
                canvas.drawLine(position - origin, lineOffset*1.3f, position - origin, lineBottom, linePaint);
            }

            if ((int) (position % (time / 0.5f)) == 0 && scale > 1.2f) {
                canvas.drawLine(position - origin, lineOffset*1.3f, position - origin, lineBottom, linePaint);
            }

            // Every odd multiple of five intervals, above scale 3, gets a slightly taller tick and
            // a fixed label in the frame-label paint.
            if ((int) (position % (time * 5)) == 0 && (int) (position % (time * 10)) != 0 && scale > 3) {
                canvas.drawLine(position - origin, lineOffset*1.1f, position - origin, lineBottom, linePaint);
                String timeStr = "15f";
                canvas.drawText(timeStr, position - origin + (textOffset / 2), lineOffset, frameLabelPaint);
            }

            // Every tenth interval gets the tallest tick and a time label.
            if ((int) (position % (time * 10)) == 0) {
                // Units per second are time / widthDivisor × 10, so each major tick adds
                // widthDivisor seconds. At scale 0.2 the spacing is 120 and position 120 / 30
                // reads 4 seconds; at scale 1, position 150 reads 1 second.
                float seconds = (time / widthDivisor) * 10;
                seconds = position / seconds;
                canvas.drawLine(position - origin, lineOffset /2, position - origin, lineBottom, linePaint);
                String timeStr = "";
                int h = (int) (seconds / 3600);
                int min = (int) ((seconds % 3600) / 60);
                int sec = (int) (seconds % 60);
                // Hours appear only when nonzero, and a position left of zero prints a minus sign
                // before the absolute parts.
                if (h != 0) {
                    if (seconds < 0) {
                        timeStr = String.format("-%02d:%02d:%02d", Math.abs(h), Math.abs(min), Math.abs(sec));
                    } else {
                        timeStr = String.format("%02d:%02d:%02d", h, min, sec);
                    }
                } else {
                    if (seconds < 0) {
                        timeStr = String.format("-%02d:%02d", Math.abs(min), Math.abs(sec));
                    } else {
                        timeStr = String.format("%02d:%02d", min, sec);
                    }
                }
                canvas.drawText(timeStr, position - origin + (textOffset / 2), lineOffset, timeTextPaint);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        lineBottom = getHeight()*0.9f;

        if (!sizeInitialized) {
            sizeInitialized = true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Always returning true keeps the gesture's events coming, even though every detector
        // callback here reports them unhandled.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        e.getX();
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setTimeLineListener(TimeLineListener timeLineListener) {
        this.timeLineListener = timeLineListener;
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setStartOffset(float startOffset){
        this.startOffset = startOffset;
        invalidate();
    }

    public interface TimeLineListener {
    }
}
