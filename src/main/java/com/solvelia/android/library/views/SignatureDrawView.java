/*
 * Records finger strokes as lists of touch points and draws them as black, round-capped line
 * segments. It can also export them as a bitmap cropped to their bounds. onTouch sends each
 * gesture to the began, moved and ended handlers. These build the stroke in progress in drawing
 * and move it into strokes when the finger lifts or the gesture is cancelled. onDraw paints the
 * stored strokes and the one in progress. Touches reach the handlers only after init, because init
 * sets up the paint and registers the view as its own touch listener.
 */
package com.solvelia.android.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignatureDrawView extends View implements View.OnTouchListener {

    /**
     * Called once on each touch down and once after each finished stroke is stored.
     */
    public interface DrawListener {

        public void onDrawBegan();
        public void onDrawEnded();
    }

    /**
     * Used as the paint width and also as the margin added on every side of the bitmap that
     * getImage returns.
     */
    public int strokeWidth;

    private Paint paint = new Paint();
    private DrawListener listener;
    /**
     * Finished strokes in drawing order. Every stored stroke has at least two points, because
     * onTouchEnded pads a single tap to two.
     */
    private ArrayList<ArrayList<PointF>> strokes = new ArrayList<>();
    /**
     * The stroke in progress, or null when no gesture is active.
     */
    private ArrayList<PointF> drawing;

    public SignatureDrawView(Context context) {
        super(context);
    }

    public SignatureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignatureDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Counts only finished strokes, so a stroke that is still being drawn leaves this true.
     */
    public boolean isEmpty()
    {
        return strokes.size() == 0;
    }

    /**
     * Must run before the view takes input, since it is what attaches the touch listener. Calling
     * it again just replaces the width and the listener.
     */
    public void init(int strokeWidth, DrawListener listener) {
        this.strokeWidth = strokeWidth;
        this.listener = listener;

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        this.setOnTouchListener(this);
    }

    /**
     * Also drops any unfinished stroke, then redraws the now blank view.
     */
    public void clear()
    {
        strokes.clear();
        drawing = null;
        invalidate();
    }

    /**
     * Crops to the points plus strokeWidth on each side. For example, points spanning x 10 to 110
     * and y 20 to 70 with width 5 give a 110 by 60 bitmap. The shift is (5, 15), so (10, 20) lands
     * at (5, 5). The float sizes are truncated by the int cast.
     */
    public Bitmap getImage()
    {
        // Get the minimum bound rect
        Float left = null, right = null, top = null, bottom = null;
        for (ArrayList<PointF> stroke : strokes)
        {
            for (PointF point : stroke)
            {
                if (left == null || left > point.x)
                    left = point.x;
                if (right == null || right < point.x)
                    right = point.x;
                if (top == null || top > point.y)
                    top = point.y;
                if (bottom == null || bottom < point.y)
                    bottom = point.y;
            }
        }

        // No stored points means there is nothing to export.
        if (left == null)
            return null;

        float rectWidth = right - left + 2 * strokeWidth;
        float rectHeight = bottom - top + 2 * strokeWidth;

        Bitmap bitmap = Bitmap.createBitmap((int)rectWidth, (int)rectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Fills the background white so the black strokes sit on an opaque image.
        canvas.drawColor(Color.WHITE);

        // Shift the strokes to draw onto the centre of the picture
        float shiftX = (left - strokeWidth);
        float shiftY = (top - strokeWidth);

        for (ArrayList<PointF> stroke : strokes)
        {
            // Shifted copies are drawn, so the stored strokes keep their on-screen coordinates.
            ArrayList<PointF> adjustedStroke = new ArrayList<>();
            for (PointF point : stroke)
            {
                adjustedStroke.add(new PointF(point.x - shiftX, point.y - shiftY));
            }

            drawStroke(adjustedStroke, canvas);
        }

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (ArrayList<PointF> stroke : strokes)
            drawStroke(stroke, canvas);

        if (drawing != null)
            drawStroke(drawing, canvas);
    }

    /**
     * Returning true claims every event, so the move and up events for a gesture keep arriving
     * after its down event. The view is redrawn after each event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchBegan(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMoved(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchEnded();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * A new down event replaces any unfinished stroke without storing it.
     */
    private void onTouchBegan(MotionEvent motionEvent) {
        drawing = new ArrayList<>();
        drawing.add(new PointF(motionEvent.getX(), motionEvent.getY()));
        if (listener != null)
            listener.onDrawBegan();
    }

    /**
     * Moves without a preceding down event are ignored.
     */
    private void onTouchMoved(MotionEvent motionEvent) {
        if (drawing != null) {
            drawing.add(new PointF(motionEvent.getX(), motionEvent.getY()));
            invalidate();
        }
    }

    private void onTouchEnded() {
        if (drawing != null) {
            int count = drawing.size();
            if (count == 0)
                drawing = null;
            else {
                if (count == 1) {
                    // Add another point to ensure it draws a dot
                    PointF first = drawing.get(0);
                    // drawStroke skips strokes with fewer than two points. This extra point one
                    // pixel away makes a tap show as a dot.
                    drawing.add(new PointF(first.x + 1, first.y + 1));
                }
                strokes.add(drawing);
                drawing = null;
                invalidate();
                if (listener != null)
                    listener.onDrawEnded();
            }
        }
    }

    /**
     * Joins each pair of consecutive points with a straight segment, so a stroke of n points gives
     * n minus 1 lines.
     */
    private void drawStroke(ArrayList<PointF> stroke, Canvas canvas)
    {
        if (stroke.size() < 2)
            return;

        PointF lastPoint = null;
        for (PointF point : stroke)
        {
            if (lastPoint != null)
                canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, paint);
            lastPoint = point;
        }
    }
}
