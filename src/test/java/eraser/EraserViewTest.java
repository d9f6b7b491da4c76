/*
 * Robolectric tests of EraserView on a 100x100 bitmap that is RED in columns 0-49 and DARK in
 * columns 50-99. They cover brush erase, unerase, undo, redo and mirroring, then magic remove and
 * restore with a threshold that can be reapplied. Touches go straight to onTouchEvent, and the
 * checks read pixels of getResultBitmap.
 */
package eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {

    /**
     * Only the red channel differs, by 55; the magic test expects threshold 0 to keep the two
     * apart and 60 to join them.
     */
    private static final int RED = Color.rgb(255, 0, 0), DARK = Color.rgb(200, 0, 0);
    private EraserView view;

    @Before
    public void setUp() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        Canvas canvas = new Canvas(bitmap);
        // The clip limits drawColor to x 50-99, so the left half stays RED.
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(DARK);
        view = new EraserView(RuntimeEnvironment.getApplication(), bitmap, 100, 100, 100, 100);
    }

    private void touch(int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    private void stroke() {
        touch(MotionEvent.ACTION_DOWN, 10, 50);
        touch(MotionEvent.ACTION_MOVE, 40, 50);
        touch(MotionEvent.ACTION_UP, 40, 50);
    }

    private int pixel(int x, int y) {
        return view.getResultBitmap().getPixel(x, y);
    }

    @Test
    public void brushEraseUnerase_undoRedo_mirror() {
        // The stroke runs along y=50 from x 10 to 40; with brush size 40 it clears (25,50) but not
        // (25,5), which lies 45 pixels off the line.
        view.setBrushSize(40);
        stroke();
        assertEquals(0, Color.alpha(pixel(25, 50)));
        assertEquals(RED, pixel(25, 5));
        view.undo();
        assertEquals(RED, pixel(25, 50));
        assertFalse(view.canUndo());
        view.redo();
        assertEquals(0, Color.alpha(pixel(25, 50)));
        view.changeMode(EraserView.MODE_UNERASE);
        stroke();
        assertEquals(RED, pixel(25, 50));
        // Mirroring maps x to 99-x, so x=10 shows the old x=89 (DARK) and x=90 shows the old x=9
        // (RED).
        view.mirrorImage();
        assertEquals(DARK, pixel(10, 50));
        assertEquals(RED, pixel(90, 50));
    }

    @Test
    public void magicRemoveRestore_thresholdReapplies() {
        view.changeMode(EraserView.MODE_MAGIC_REMOVE);
        view.setMagicThreshold(0);
        touch(MotionEvent.ACTION_DOWN, 20, 50);
        touch(MotionEvent.ACTION_UP, 20, 50);
        assertEquals(0, Color.alpha(pixel(0, 0)));
        assertEquals(0, Color.alpha(pixel(49, 99)));
        assertEquals(DARK, pixel(60, 50));
        view.setMagicThreshold(60);
        view.applyMagicRemove();
        assertEquals(0, Color.alpha(pixel(60, 50)));
        // Going back to threshold 0 brings DARK back, so reapplying starts from the image before
        // the removal, not from its result.
        view.setMagicThreshold(0);
        view.applyMagicRemove();
        assertEquals(DARK, pixel(60, 50));
        assertEquals(0, Color.alpha(pixel(20, 50)));
        view.changeMode(EraserView.MODE_MAGIC_RESTORE);
        touch(MotionEvent.ACTION_DOWN, 20, 50);
        touch(MotionEvent.ACTION_UP, 20, 50);
        assertEquals(RED, pixel(20, 50));
        // Undo reverts only the restore tap; the earlier removal stays.
        view.undo();
        assertEquals(0, Color.alpha(pixel(20, 50)));
    }
}
