/*
 * Keeps an ordered list of stickers drawn over this layout's children and turns touches into
 * changes of each sticker's matrix. A touch down picks the mode: an icon on the selected sticker
 * hands the gesture to that icon's event, and a sticker under the finger starts a drag. A second
 * finger switches to a two-finger zoom. Every move rebuilds the sticker's matrix from downMatrix,
 * saved when the gesture or zoom began, so the result depends only on where the fingers are now.
 * Actions go to the StickerActionListener, which must be set before stickers are added or touched.
 */
package com.dalvaria.nature.photo.frame.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;
import sticker.StickerIcon;

/**
 * Layer over the editor's picture that draws stickers and lets the user select, drag, pinch,
 * rotate, flip and delete them; the selected sticker shows a border and its corner icons.
 */
public class StickerView extends FrameLayout {
    /**
     * Gesture modes; ICON means the gesture belongs to the touched icon of the selected sticker.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM_WITH_TWO_FINGER = 2, ICON = 3;

    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downMatrix holds the sticker's matrix at gesture start; moveMatrix is reused for the result
     * of each move.
     */
    private final Matrix downMatrix = new Matrix();
    private final Matrix moveMatrix = new Matrix();
    private final int touchSlop;
    private final float iconRadius;
    private Sticker currentSticker;
    private StickerIcon currentIcon;
    private StickerActionListener stickerActionListener;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * Touch-down point, pivot, and the starting distance and angle that zoom and rotation are
     * measured against.
     */
    private float downX, downY, midX, midY, oldDistance, oldRotation;
    /**
     * Halving keeps event time minus this value from overflowing, so the first click is never
     * taken as a double tap.
     */
    private long lastClickTime = Long.MIN_VALUE / 2; // no click yet

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The icon hit radius is 15 dp, the same circle that is drawn, so what is seen is what can
        // be touched.
        iconRadius = 15 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
        iconPaint.setColor(0x80000000);
    }

    public void setIcons(List<StickerIcon> icons) {
        // The list is kept, not copied, so later changes by the caller show on the next draw.
        this.icons = icons;
        invalidate();
    }

    /** A locked view hides the border and icons and ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps each dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerActionListener(StickerActionListener stickerActionListener) {
        this.stickerActionListener = stickerActionListener;
    }

    public StickerActionListener getStickerActionListener() {
        return stickerActionListener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker at the view's centre, at half the size that fits the view, and selects it. */
    public void addSticker(Sticker sticker) {
        // Example: a 200x100 sticker in an 800x600 view gives min(4, 6) / 2 = 2, so it ends
        // 400x200 with its centre at (400, 300). The view needs its size, since a zero width or
        // height gives a zero scale.
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        Matrix matrix = new Matrix();
        // Translating first puts the sticker's centre on the view's centre, and scaling about that
        // centre then keeps it there.
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        currentSticker = sticker;
        stickerActionListener.onStickerAdded(sticker);
        invalidate();
    }

    public void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        // The listener hears of the removal after the selection is cleared.
        stickers.remove(sticker);
        currentSticker = null;
        stickerActionListener.onStickerDeleted(sticker);
        invalidate();
    }

    public void flipCurrentSticker() {
        // Needs a selected sticker.
        currentSticker.flip();
        stickerActionListener.onStickerFlipped(currentSticker);
        invalidate();
    }

    /** Scales and turns the selected sticker about its centre as the pointer moves around it. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Uses the pivot, distance and angle that onTouchDown stored when an icon was hit, so it
        // only has meaning during an icon gesture.
        zoomAndRotate(distance(midX, midY, event.getX(), event.getY()), rotation(midX, midY, event.getX(), event.getY()));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // List order is drawing order, so later stickers cover earlier ones; findSticker searches
        // from the end to match.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker == null || locked) {
            return;
        }
        // The eight values are four mapped corner points as x, y pairs; the lines join corners
        // 0-1, 0-2, 1-3 and 2-3, so 0 and 3 are opposite.
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (StickerIcon icon : icons) {
            // An icon's position is a corner index that picks its x, y pair.
            float x = c[icon.getPosition() * 2], y = c[icon.getPosition() * 2 + 1];
            canvas.drawCircle(x, y, iconRadius, iconPaint);
            icon.draw(canvas, x, y, iconRadius);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The gesture is taken from child views only when it starts on an icon or a sticker; other
        // touches reach the children.
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when nothing was hit tells the framework not to send the rest of
                // this gesture here.
                return onTouchDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // An icon gesture is not turned into a pinch. The pivot is the midpoint of the
                // first two fingers, and the baseline is their spacing and angle.
                if (currentSticker != null && mode != ICON) {
                    mode = ZOOM_WITH_TWO_FINGER;
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    oldDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    oldRotation = rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    downMatrix.set(currentSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers ends the current mode, so the remaining finger
                // neither drags nor zooms.
                if (mode == ZOOM_WITH_TWO_FINGER) {
                    stickerActionListener.onStickerZoomFinished(currentSticker);
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    private boolean onTouchDown(MotionEvent event) {
        mode = DRAG;
        downX = event.getX();
        downY = event.getY();
        // Icons are tested before stickers, and only on the current selection, so an icon wins
        // over a sticker lying beneath it.
        currentIcon = findIcon(downX, downY);
        if (currentIcon != null) {
            mode = ICON;
            // The icon gesture pivots on the sticker's mapped centre, with the baseline distance
            // and angle measured from there to the touch.
            float[] center = currentSticker.getMappedCenter();
            midX = center[0];
            midY = center[1];
            oldDistance = distance(midX, midY, downX, downY);
            oldRotation = rotation(midX, midY, downX, downY);
            currentIcon.getIconEvent().onActionDown(this, event);
        } else {
            // Touching empty space clears the selection.
            currentSticker = findSticker(downX, downY);
        }
        invalidate();
        if (currentSticker == null) {
            return false;
        }
        downMatrix.set(currentSticker.getMatrix());
        stickerActionListener.onStickerTouchedDown(currentSticker);
        return true;
    }

    private void onTouchMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        if (mode == DRAG) {
            moveMatrix.set(downMatrix);
            // The total offset since touch down is applied to the saved matrix, rather than a step
            // per move.
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            if (constrained) {
                // Maps the sticker's own centre through the new matrix and shifts it back to the
                // nearest point inside the view: in a 500 px wide view, a centre at x 560 gets an
                // extra shift of -60.
                float[] center = new float[]{currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
                moveMatrix.mapPoints(center);
                moveMatrix.postTranslate(Math.max(0, Math.min(getWidth(), center[0])) - center[0],
                        Math.max(0, Math.min(getHeight(), center[1])) - center[1]);
            }
            currentSticker.setMatrix(moveMatrix);
        } else if (mode == ZOOM_WITH_TWO_FINGER && event.getPointerCount() > 1) {
            zoomAndRotate(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                    rotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
        } else if (mode == ICON) {
            currentIcon.getIconEvent().onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (mode == ICON && currentSticker != null) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == DRAG && currentSticker != null) {
            // A release within touch slop on both axes counts as a click; anything farther counts
            // as the end of a drag.
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                stickerActionListener.onStickerClicked(currentSticker);
                // A click within the double-tap timeout of the previous click also counts as a
                // double tap.
                if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    stickerActionListener.onStickerDoubleTapped(currentSticker);
                }
                lastClickTime = event.getEventTime();
            } else {
                stickerActionListener.onStickerDragFinished(currentSticker);
            }
        }
        mode = NONE;
        invalidate();
    }

    private void zoomAndRotate(float distance, float rotation) {
        moveMatrix.set(downMatrix);
        // Scale is current over starting distance and the turn is the change of angle, both about
        // the pivot: going from 100 to 150 px and from 0 to 30 degrees gives 1.5x and a 30 degree
        // turn.
        moveMatrix.postScale(distance / oldDistance, distance / oldDistance, midX, midY);
        moveMatrix.postRotate(rotation - oldRotation, midX, midY);
        currentSticker.setMatrix(moveMatrix);
    }

    private StickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        float[] c = currentSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            // A hit is a touch within iconRadius of the icon's corner.
            if (distance(c[icon.getPosition() * 2], c[icon.getPosition() * 2 + 1], x, y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under x, y. */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    private static float rotation(float x1, float y1, float x2, float y2) {
        // Angle of the line from the first point to the second, in degrees from -180 to 180. A
        // jump across 180 gives a change near 360, which turns the same as the small change.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** Reports what the user does with the stickers. */
    public interface StickerActionListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
