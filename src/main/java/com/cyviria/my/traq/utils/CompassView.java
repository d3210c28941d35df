/*
 * Draws a compass as a square view: a filled circle with an arrow bitmap stretched over it, both
 * turned by the current bearing. Each constructor calls init, which sets up the paints and loads
 * the bitmap. onMeasure keeps the view square, and onDraw rotates the canvas before drawing.
 * setBearing only stores the angle, so a new bearing shows at the next draw.
 */
package com.cyviria.my.traq.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyviria.my.traq.R;

/**
 * A custom compass view drawing a filled circle with an arrow rotated by the bearing
 */
public class CompassView extends View {

    private float bearing;
    private Paint circlePaint;
    private Paint arrowPaint;
    private Rect arrowRect;
    /**
     * Static, so every CompassView shares one bitmap; each init decodes it again and replaces the
     * shared reference.
     */
    private static Bitmap arrowBitmap;

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setFocusable(false);
        Resources res = getResources();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(res.getColor(R.color.compass_background_color));
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(res.getColor(R.color.arrow_color));
        arrowRect = new Rect();
        arrowBitmap = BitmapFactory.decodeResource(res, R.drawable.arrow);
        setWillNotDraw(false);
    }

    @Override
    protected  void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int measuredWidth = measure(widthMeasureSpec);
        int measuredHeight = measure(heightMeasureSpec);
        // Taking the smaller side keeps the view square, e.g. 300 by 200 becomes 200 by 200.
        int width = Math.min(measuredWidth, measuredHeight);
        setMeasuredDimension(width, width);
    }

    private int measure(int widthMeasureSpec){
        int result;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // With no limit from the parent the view asks for 200 pixels; AT_MOST and EXACTLY both
        // take the given size.
        if(mode == MeasureSpec.UNSPECIFIED){
            result = 200;
        }else{
            result = size;
        }
        return result;
    }

    public void setBearing(float bearing){
        this.bearing = bearing;
    }

    @Override
    protected void onDraw(Canvas canvas){
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int cx = measuredWidth / 2;
        int cy = measuredHeight / 2;
        //The arrow spans from one fifth to four fifths of the view's width
        int left = measuredWidth / 5;
        int right = left * 4;
        // Rotating by the negative bearing around the centre turns the circle and arrow together,
        // counter-clockwise for a positive bearing.
        canvas.rotate(-bearing, cx,cy);
        // For a 200 pixel view, left is 40 and right 160, so the arrow covers x 40 to 160 and y 0
        // to 195.
        arrowRect.set(left, 0, right , measuredHeight-5);
        int radius = Math.min(cx,cy);
        canvas.drawCircle(cx,cy,radius,circlePaint);
        canvas.drawBitmap(arrowBitmap, null,arrowRect,arrowPaint);
    }
}
