/*
 * Draws one vertical segment of a trip as an outlined bar, filled from the top in proportion to
 * progress. With setStart or setEnd the bar shrinks to a third of the height and a half oval
 * closes it. That oval is filled once progress is positive, or for the end only at 100. setChange
 * swaps this for two slanted outlines at the top and bottom. The setters only store values, so
 * changes show at the next draw.
 */
package com.cyviria.my.traq.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyviria.my.traq.R;

public class TripProgressView extends View {

    private Paint strokePaint;
    private Paint progressPaint;
    private Paint activePaint;

    private Integer progress = 0;
    private boolean started = false;
    private boolean ended = false;
    private boolean changed = false;

    public TripProgressView(Context context) {
        super(context);
        init();
    }

    public TripProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TripProgressView(Context context, AttributeSet attrs, int defStype) {
        super(context, attrs, defStype);
        init();
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
        // Only values above 100 are clamped. Negative values stay as they are and give no fill,
        // since onDraw fills only for a positive height.
        if(this.progress > 100 ) {
            this.progress = 100;
        }
    }

    public void setStart(boolean start) {
        this.started = start;
    }

    public void setEnd(boolean end) {
        this.ended = end;
    }

    private void init() {
        setFocusable(false);
        Integer primaryColor = R.color.hqBlau;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getResources().getColor(primaryColor));
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(primaryColor));
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setStrokeWidth(0);
        activePaint.setColor(getResources().getColor(primaryColor));
        activePaint.setStyle(Paint.Style.FILL);

        setWillNotDraw(false);
    }

    @Override
    protected  void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Returns the parent's size whatever the mode.
     */
    private int measure(int measureSpec){
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        return size;
    }

    @Override
    protected void onDraw(Canvas canvas){
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int endY = measuredHeight;
        // The offset shifts each half oval so its centre sits at the bar's end. For a height of
        // 300 it is 51, middleY is 150 and start is 125.
        float dpHeight = endY / 6.0F;
        float topPositionOffset = dpHeight + 1;
        float rightX = measuredWidth / 2;
        RectF ovalRect = new RectF();

        float startFillY = 0;
        float endFillY = endY;
        float middleY = endFillY / 2;
        float start = middleY - 25;

        // For a height of 300 this outline runs from (2,0) down to (2,150), across to the right
        // edge at 125 and up. endPath mirrors it from the bottom, with corners at 175 and 150.
        Path startPath = new Path();
        startPath.moveTo(2,0);
        startPath.lineTo(2, middleY);
        startPath.lineTo(measuredWidth-2,start);
        startPath.lineTo(measuredWidth-2,0);

        Path endPath = new Path();
        endPath.moveTo(2,endFillY);
        endPath.lineTo(2,endFillY-start);
        endPath.lineTo(measuredWidth-2, middleY);
        endPath.lineTo(measuredWidth-2, endFillY);

        if(!changed) {

            // End wins when both flags are set. For a height of 300 the bar spans 0 to 100, and
            // the oval spans 49 to 149, with a 0 to 180 degree sweep drawing its bottom half.
            if(ended) {
                startFillY = 0;
                endFillY = endFillY / 3;
                ovalRect.set(2, endFillY - topPositionOffset, measuredWidth - 2, (2 * (endFillY)) - topPositionOffset);
                canvas.drawArc(ovalRect, 0, 180, false, strokePaint);
            }else if(started) {
                startFillY = endFillY / 3 * 2;
                ovalRect.set(2, (endFillY / 3) + topPositionOffset, measuredWidth - 2, (startFillY + topPositionOffset));
                canvas.drawArc(ovalRect, 180, 180, false, strokePaint);
            }
            canvas.drawLine(2, startFillY, 2, endFillY, strokePaint);
            canvas.drawLine(measuredWidth - 2, startFillY, measuredWidth - 2, endFillY, strokePaint);
        } else {
            canvas.drawPath(startPath, strokePaint);
            canvas.drawPath(endPath, strokePaint);
        }

        // A stroke as wide as the view minus the 2 pixel margins turns the centre line into a
        // solid bar.
        progressPaint.setStrokeWidth(measuredWidth - 4);
        // The fill is the bar's span times the progress percent, e.g. a started 100 pixel bar at
        // 50 fills 200 to 250.
        float height =  Double.valueOf(((endFillY - startFillY) / 100.00) * (float) progress.intValue()).floatValue();

        if(height > 0) {
            if(!changed) {
                canvas.drawLine(rightX, startFillY, rightX, startFillY + height, progressPaint);

                if (started) {
                    ovalRect.set(2, (measuredHeight / 3.0F) + topPositionOffset, measuredWidth - 2, ((measuredHeight / 3.0F) * 2) + topPositionOffset);
                    canvas.drawArc(ovalRect, 180, 180, false, activePaint);
                } else if (ended && progress > 99) {
                    ovalRect.set(2, (measuredHeight / 3.0F) - topPositionOffset, measuredWidth - 2, ((measuredHeight / 3.0F) * 2) - topPositionOffset);
                    canvas.drawArc(ovalRect, 0, 180, false, activePaint);
                }
            } else {
                canvas.drawPath(startPath, activePaint);
                if(progress > 99) {
                    canvas.drawPath(endPath, activePaint);
                }
            }
        }
    }

    public void setChange(boolean changed) {
        this.changed = changed;
    }

}
