/*
 * Lets the user pan and pinch-zoom a picture by rewriting the view's image matrix. onSizeChanged
 * fits the picture once, on first layout, and from then on onTouchEvent owns the matrix. Each
 * gesture keeps the matrix from its start in savedMatrix. On every move the current matrix is
 * rebuilt from that copy plus the total offset or scale so far, so errors from each step do not
 * add up.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view whose picture one finger moves and two fingers zoom, through the image matrix. The
 * picture is fitted into the view once, when the view first gets its size.
 */
public class TouchImageView extends ImageView {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1.0F;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        // Runs only when the old size was 0x0, which is the first layout, so later size changes
        // keep the user's zoom.
        if (drawable != null && oldw == 0 && oldh == 0) {
            // Example: a 1000x500 picture in a 400x400 view scales by 0.4 to 400x200 and sits 100
            // px down, centred.
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Two pointers closer than 10 px would give a tiny divisor and a jumpy scale, so
                // such a second touch is ignored and the mode stays as it was.
                if (oldDist > 10.0F) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM) {
                    // Ratio of current to starting finger spacing, applied about the starting
                    // midpoint: fingers 100 px apart that spread to 150 give 1.5x.
                    float scale = spacing(event) / oldDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, and the remaining finger does nothing
                // until a new first touch.
                mode = NONE;
                break;
        }
        setImageMatrix(matrix);
        return true;
    }

    /**
     * Distance between the first two pointers.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
