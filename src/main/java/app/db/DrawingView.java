/*
 * Lets the user draw with a finger, painting each touch as a small colored dot into an offscreen
 * bitmap and adding every dot's position to the points list the caller passed in. onDraw creates
 * the bitmap once the view has a measured size, then copies it to the screen. onTouchEvent draws
 * into that bitmap, so touches rely on at least one sized draw having happened first. Each stroke
 * shifts the hue, so color moves round the wheel as dots are added. When the finger lifts, the
 * context, which must implement StrokeListener, is told the stroke ended.
 */
package app.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView extends View {

    /**
     * While true, touches are consumed and ignored, so nothing is drawn or recorded.
     */
    public boolean drawingLocked;

    public Bitmap buffer;
    public Canvas bufferCanvas;

    /**
     * Position of the last dot drawn; each move event measures its jump from here.
     */
    public float lastX, lastY;

    /**
     * Zero until the first draw with a measured size; a zero value makes onDraw build the bitmap.
     */
    public float viewWidth, viewHeight;

    public ArrayList<NotePoint> points;

    public Paint strokePaint;
    public Paint bitmapPaint;

    /**
     * Hue, saturation and value for the dot color; only the hue ever changes.
     */
    public float[] hsv;

    public StrokeListener listener;

    public static interface StrokeListener {
        public void onStrokeFinished();
    }

    public DrawingView(Context context, ArrayList<NotePoint> points) {
        super(context);
        this.points = points;

        hsv = new float[] {0.0f, 0.7f, 1.0f};

        // Throws ClassCastException unless the hosting context implements StrokeListener.
        listener = (StrokeListener) context;

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap takes the size measured at the first such draw and is not rebuilt later while
        // both values stay nonzero.
        if (viewWidth == 0.0f || viewHeight == 0.0f) {
            float w = getMeasuredWidth();
            float h = getMeasuredHeight();
            viewWidth = w;
            viewHeight = h;
            buffer = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
        canvas.drawBitmap(buffer, 0.0f, 0.0f, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawingLocked) {
            return true;
        }

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Masking with ACTION_MASK drops the pointer index, so secondary-finger actions reach the
        // default branch.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN :
                lastX = x;
                lastY = y;

                // Each new stroke starts 20 degrees further round; from 350 the hue reaches 370,
                // which is over 360 and resets to 0.
                hsv[0] += 20.0f;
                if (hsv[0] > 360.0f) {
                    hsv[0] = 0.0f;
                }
                strokePaint.setColor(Color.HSVToColor(hsv));
                // The dot radius is a sixth of the staff line gap, so dots scale with the staff.
                bufferCanvas.drawCircle(lastX, lastY, StaffView.lineGap / 6.0f, strokePaint);
                points.add(new NotePoint(lastX, lastY));
                break;

            case MotionEvent.ACTION_MOVE :
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);

                // A jump of 4 px or more on either axis is filled with dots every 4 px. Example:
                // moving from (0,0) to (10,0) gives distance 10 and count 2, so dots land at x 4
                // and 8, then the end dot at 10.
                if (dx >= 4.0f || dy >= 4.0f) {
                    float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    // The unit steps come from absolute differences, so they are never negative;
                    // the branches below restore the direction of travel.
                    double unitX = dx / distance;
                    double unitY = dy / distance;

                    int count = (int) (distance / 4.0f);
                    for (int i = 0; i < count; i++) {
                        float d = 4.0f * i + 4.0f;
                        float cx = (float) (d * unitX);
                        float cy = (float) (d * unitY);

                        float px, py;
                        // Comparing the new point with the last one picks the quadrant; a tie on
                        // an axis falls to an earlier branch, where that axis's offset is 0
                        // anyway.
                        if (x >= lastX && y <= lastY) {
                            px = lastX + cx;
                            py = lastY - cy;
                        } else if (x <= lastX && y <= lastY) {
                            px = lastX - cx;
                            py = lastY - cy;
                        } else if (x <= lastX && y >= lastY) {
                            px = lastX - cx;
                            py = lastY + cy;
                        } else if (x >= lastX && y >= lastY) {
                            px = lastX + cx;
                            py = lastY + cy;
                        } else {
                            continue;
                        }

                        // Filler and end dots each move the hue by only 1 degree, so color changes
                        // slowly along a stroke.
                        hsv[0] += 1.0f;
                        if (hsv[0] > 360.0f) {
                            hsv[0] = 0.0f;
                        }
                        strokePaint.setColor(Color.HSVToColor(hsv));
                        points.add(new NotePoint(px, py));
                        bufferCanvas.drawCircle(px, py, StaffView.lineGap / 6.0f, strokePaint);
                    }

                    hsv[0] += 1.0f;
                    if (hsv[0] > 360.0f) {
                        hsv[0] = 0.0f;
                    }
                    strokePaint.setColor(Color.HSVToColor(hsv));
                    // The end dot sits exactly on the touch point, which becomes the origin for
                    // the next move.
                    bufferCanvas.drawCircle(x, y, StaffView.lineGap / 6.0f, strokePaint);
                    points.add(new NotePoint(x, y));

                    lastX = x;
                    lastY = y;
                } else {
                    // A jump under 4 px on both axes gets a single dot at the new point with no
                    // filler.
                    lastX = x;
                    lastY = y;

                    hsv[0] += 1.0f;
                    if (hsv[0] > 360.0f) {
                        hsv[0] = 0.0f;
                    }
                    strokePaint.setColor(Color.HSVToColor(hsv));
                    points.add(new NotePoint(lastX, lastY));
                    bufferCanvas.drawCircle(lastX, lastY, StaffView.lineGap / 6.0f, strokePaint);
                }
                break;

            case MotionEvent.ACTION_UP :
                // Returns before invalidate, since lifting adds no dots.
                listener.onStrokeFinished();
                return true;

            default:
                return true;
        }

        // Only down and move reach here; invalidate schedules onDraw to copy the updated bitmap to
        // the screen.
        invalidate();

        return true;
    }

    public void setDrawingLock(boolean lock) {
        drawingLocked = lock;
    }
}
