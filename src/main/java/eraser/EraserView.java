/*
 * Edits a mutable copy of the photo in bitmap coordinates, while viewMatrix plus an optional
 * mirror places it on screen. Touches are mapped back through the inverse of that transform, so
 * strokes and wand taps hit the right pixels at any zoom. Erasing clears pixels, while unerasing
 * and the wand's restore copy them back from an unchanged copy of the photo; the wand also
 * compares colours on that copy. Before each stroke or tap the current bitmap is pushed on the
 * undo stack, and undo and redo swap whole bitmaps between the two stacks.
 */
package eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * The cut-out editor: a finger stroke erases or restores the photo's pixels, a tap of the magic wand
 * clears or restores the connected area of a similar colour, and position mode moves and zooms the
 * photo. Every edit keeps a snapshot for undo and redo.
 */
public class EraserView extends View {

    public static final int MODE_ERASE = 1;
    public static final int MODE_UNERASE = 2;
    public static final int MODE_MAGIC_REMOVE = 3;
    public static final int MODE_MAGIC_RESTORE = 4;
    public static final int MODE_POSITION = 5;

    /**
     * Unchanged copy of the photo: the source of colours for unerase and magic restore, and of the
     * colours the wand compares.
     */
    private final Bitmap originalBitmap;
    private Bitmap editBitmap;
    private Canvas editCanvas;
    private final ArrayDeque<Bitmap> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoStack = new ArrayDeque<>();
    private final Matrix viewMatrix = new Matrix();
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unerasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mirrored;
    private int mode = MODE_ERASE;
    private int brushSize = 40;
    private int magicThreshold = 15;
    /** Bitmap coordinates of the last magic tap while it is the latest edit, else null. */
    private float[] lastTap;
    private boolean strokeStarted;
    private float lastX, lastY, lastDistance;

    public EraserView(Context context, Bitmap bitmap, int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
        super(context);
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        setEditBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        // Example: a 1000x800 bitmap shown at 500x400 on a 1080x1920 screen scales by 0.5 and
        // moves by (290, 760), which centres it.
        viewMatrix.setScale(imageWidth / (float) bitmap.getWidth(), imageHeight / (float) bitmap.getHeight());
        viewMatrix.postTranslate((screenWidth - imageWidth) / 2f, (screenHeight - imageHeight) / 2f);

        for (Paint paint : new Paint[]{erasePaint, unerasePaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        // CLEAR makes stroked pixels fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The shader is unscaled and the canvas works in bitmap coordinates, so an unerase stroke
        // paints back the original pixel at each point; SRC replaces pixels instead of blending
        // them.
        unerasePaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        unerasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void changeMode(int mode) {
        this.mode = mode;
        // Forgetting the tap means applyMagicRemove and applyMagicRestore do nothing until a new
        // tap.
        lastTap = null;
    }

    public int getMode() {
        return mode;
    }

    /** Sets the brush width in screen pixels. */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    /** Sets the largest channel difference (0-255) the magic wand takes as the same colour. */
    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /** Redoes the last magic tap as a removal with the current threshold. */
    public void applyMagicRemove() {
        applyMagic(true);
    }

    /** Redoes the last magic tap as a restore with the current threshold. */
    public void applyMagicRestore() {
        applyMagic(false);
    }

    public void refreshView() {
        invalidate();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // The current bitmap moves whole to the redo stack, and setEditBitmap points the
            // canvas at the restored one.
            redoStack.push(editBitmap);
            setEditBitmap(undoStack.pop());
        }
    }

    public void redo() {
        if (canRedo()) {
            undoStack.push(editBitmap);
            setEditBitmap(redoStack.pop());
        }
    }

    /** Flips the photo horizontally; the bitmaps stay as they are and the flip joins the view transform. */
    public void mirrorImage() {
        mirrored = !mirrored;
        invalidate();
    }

    public Bitmap getResultBitmap() {
        if (!mirrored) {
            // Not a copy: later edits change the returned bitmap.
            return editBitmap;
        }
        Matrix flip = new Matrix();
        flip.setScale(-1, 1);
        // A new bitmap with the flip applied, so callers get the mirrored pixels that the screen
        // shows.
        return Bitmap.createBitmap(editBitmap, 0, 0, editBitmap.getWidth(), editBitmap.getHeight(), flip, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(editBitmap, drawMatrix(), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_POSITION) {
            moveImage(event);
            return true;
        }
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // Inverting the full draw transform maps screen touches to bitmap pixels, taking zoom, pan
        // and mirror into account.
        drawMatrix().invert(inverse);
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing is drawn on down, so a tap without movement leaves the bitmap unchanged
                // in the brush modes.
                strokeStarted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    if (!strokeStarted) {
                        // One snapshot per stroke, taken on its first move, so undo removes the
                        // whole stroke.
                        saveUndo();
                        strokeStarted = true;
                    }
                    Paint paint = mode == MODE_ERASE ? erasePaint : unerasePaint;
                    // The brush is given in screen pixels and mapRadius converts it to bitmap
                    // pixels: at a view scale of 0.5, a 40 px brush becomes 80 px.
                    paint.setStrokeWidth(inverse.mapRadius(brushSize));
                    // Draws from the previous touch point, which the lines below keep, so the
                    // first move starts at the down point.
                    editCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE) {
                    // The snapshot comes first because saveUndo clears lastTap; it is also the
                    // base that applyMagic starts from.
                    saveUndo();
                    lastTap = point;
                    applyMagic(mode == MODE_MAGIC_REMOVE);
                }
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    /** One finger drags the photo, two fingers also zoom it around their midpoint. */
    private void moveImage(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX(0), y = event.getY(0), distance = 0;
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // When a finger lifts, the position of the remaining finger is kept, so the next move
            // does not jump.
            int stay = event.getActionIndex() == 0 ? 1 : 0;
            x = event.getX(stay);
            y = event.getY(stay);
        } else if (event.getPointerCount() > 1) {
            x = (x + event.getX(1)) / 2;
            y = (y + event.getY(1)) / 2;
            distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        if (action == MotionEvent.ACTION_MOVE) {
            viewMatrix.postTranslate(x - lastX, y - lastY);
            // Scaling needs two fingers in both this event and the previous one; spreading from
            // 200 to 220 px zooms 1.1x about the midpoint.
            if (distance > 0 && lastDistance > 0) {
                viewMatrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
    }

    /** Clears (remove) or restores the area connected to the last tap whose original colour is near the tapped one, starting from the bitmap as it was before that tap. */
    private void applyMagic(boolean remove) {
        if (lastTap == null) {
            return;
        }
        int w = editBitmap.getWidth(), h = editBitmap.getHeight();
        int x0 = (int) lastTap[0], y0 = (int) lastTap[1];
        // Taps outside the bitmap are ignored.
        if (x0 < 0 || y0 < 0 || x0 >= w || y0 >= h) {
            return;
        }
        int[] source = new int[w * h];
        int[] pixels = new int[w * h];
        originalBitmap.getPixels(source, 0, w, 0, 0, w, h);
        // Starts from the snapshot saved before the tap, so running the wand again with another
        // threshold replaces its last result instead of adding to it. lastTap is set only right
        // after that snapshot, and any later snapshot or bitmap swap clears it.
        undoStack.peek().getPixels(pixels, 0, w, 0, 0, w, h);
        // Every pixel is compared with the seed's colour in the original photo, not with its
        // neighbour, so the area does not creep through gradual shades.
        int seed = source[y0 * w + x0];
        boolean[] seen = new boolean[w * h];
        // A pixel is marked seen when pushed, so each is pushed at most once and the w*h stack
        // cannot overflow.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = y0 * w + x0;
        seen[y0 * w + x0] = true;
        while (top > 0) {
            int i = stack[--top];
            pixels[i] = remove ? Color.TRANSPARENT : source[i];
            int x = i % w, y = i / w;
            // Four-way neighbours, with -1 marking a side that leaves the bitmap, so rows do not
            // wrap.
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n] && isNear(source[n], seed)) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        editBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        invalidate();
    }

    private boolean isNear(int color, int seed) {
        // Each of the four channels must be within the threshold: at 15, (255, 200, 100, 50)
        // matches (255, 210, 90, 60) but not (255, 220, 100, 50).
        return Math.abs(Color.alpha(color) - Color.alpha(seed)) <= magicThreshold
                && Math.abs(Color.red(color) - Color.red(seed)) <= magicThreshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= magicThreshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= magicThreshold;
    }

    private void saveUndo() {
        undoStack.push(editBitmap.copy(Bitmap.Config.ARGB_8888, true));
        // A new edit drops the redo history.
        redoStack.clear();
        lastTap = null;
    }

    private void setEditBitmap(Bitmap bitmap) {
        editBitmap = bitmap;
        editCanvas = new Canvas(bitmap);
        lastTap = null;
        invalidate();
    }

    private Matrix drawMatrix() {
        Matrix matrix = new Matrix(viewMatrix);
        if (mirrored) {
            // Mirrors about the bitmap's own centre before the view transform, so the photo flips
            // in place on screen.
            matrix.preScale(-1, 1, editBitmap.getWidth() / 2f, editBitmap.getHeight() / 2f);
        }
        return matrix;
    }
}
