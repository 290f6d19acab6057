/*
 * Draws a white horizontal line through the middle of the view, with a yellow, shadowed circle
 * whose position shows progress as a share of total. setTotal resets progress to zero. setProgress
 * clamps the value to total and requests a redraw, so total should be set first.
 */
package com.midador.cls.melodyline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MLProgress extends View {
    public Paint paint;
    public float width, height;
    public float total, progress;
    public float radius;

    public MLProgress(Context context, AttributeSet atts)
    {
        super(context, atts);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
    }


    /**
     * Width and height are read from the measured size only while one of them is still zero. The
     * radius is a quarter of the height.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        if(width == 0 || height == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            radius = height / 4.0f;
        }

        paint.setColor(Color.WHITE);
        paint.setShadowLayer(0, 0, 0, 0);
        canvas.drawLine(0, height/2.0f, width-1, height/2.0f, paint);

        // The circle's left edge moves from 0 to width minus its diameter. For example, width 200
        // and height 40 give radius 10, and progress 30 of 60 gives x = 0.5 * 180 = 90, putting
        // the centre at 100.
        float x = total > 0 ? progress / total * (width-2*radius) : 0;

        paint.setColor(Color.YELLOW);
        paint.setShadowLayer(1, 1, 1, Color.BLACK);

        canvas.drawCircle(radius + x, height/2.0f, radius, paint);
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
        if(progress > total) {
            this.progress = total;
        }

        invalidate();
    }


    public void setTotal(float total)
    {
        this.total = total;
        this.progress = 0;
    }

}
