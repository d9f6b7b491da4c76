/*
 * Drives ShapeActivity under Robolectric on a generated photo and checks each tool by what it
 * visibly changes. The tools covered are the shape mask, the effects, flip and rotate, dragging,
 * the Done hand-off to a separately built NormalMainActivity, and closing on bad input. setUp
 * writes a fresh PNG to the cache directory before every test and starts the screen on its file
 * URI, so every test begins from the same pixels. The helpers read results through ShapeActivity's
 * static fields imagePreview, shapeBitmap and frameLayout rather than through the activity
 * instance.
 */
package com.dalvaria.nature.photo.frame.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShapeActivityTest {
    private ShapeActivity activity;
    private String photoUri;

    /** Starts the screen on a 40x30 PNG: left half red, right half blue. */
    @Before
    public void setUp() throws Exception {
        // The split at x 20 makes pixel (5, 5) red in the original and blue after a left-right
        // mirror, which the flip and effect tests rely on.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 30; y++) photo.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so exact comparisons against Color.RED and
            // Color.BLUE still hold after the screen decodes the file.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photoUri = Uri.fromFile(file).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeActivity.class)
                .putExtra("ImageUri", photoUri).putExtra("SelectObjectCode", 7);
        // setup() takes the activity through create, start, resume and visible, so the tool
        // buttons exist and are clickable when the test body runs.
        activity = Robolectric.buildActivity(ShapeActivity.class, intent).setup().get();
    }

    /** Opens a tool panel and taps one item of its list. */
    private void tapItem(int buttonId, int recyclerId, int position) {
        activity.findViewById(buttonId).performClick();
        // Idling the main looper runs any work the button posted, such as showing the panel,
        // before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Without an explicit measure and a layout at 1000x200, the RecyclerView binds no view
        // holders, and findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 200);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The cast assumes the preview holds a BitmapDrawable; any other drawable would make this
     * throw a ClassCastException.
     */
    private static Bitmap shown() {
        return ((BitmapDrawable) ShapeActivity.imagePreview.getDrawable()).getBitmap();
    }

    @Test
    public void tappingShapeSetsMask() {
        tapItem(R.id.btn_shape, R.id.shape_recycler, 1);
        Bitmap expected = BitmapFactory.decodeResource(activity.getResources(), R.drawable.shape_2);
        // sameAs compares size, config and every pixel, so item 1 must set exactly the decoded
        // shape_2 resource as the mask.
        assertTrue(expected.sameAs(ShapeActivity.shapeBitmap));
        assertNotNull(ShapeActivity.frameLayout.getBackground());
    }

    @Test
    public void tappingEffectChangesPreview() {
        tapItem(R.id.btn_effect, R.id.effect_recycler, 1);
        int p = shown().getPixel(5, 5);
        // Effect 1 is expected to give grey: equal red, green and blue channels, with red above 0
        // so that a fully black result fails.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && Color.red(p) > 0);
        tapItem(R.id.btn_effect, R.id.effect_recycler, 0);
        // Effect 0 must restore the untouched photo, exactly red at (5, 5), rather than apply
        // another filter on top.
        assertEquals(Color.RED, shown().getPixel(5, 5));
    }

    @Test
    public void rotateAndFlipChangePhoto() {
        activity.findViewById(R.id.btn_flip_left).performClick();
        assertEquals(Color.BLUE, shown().getPixel(5, 5));
        // Rotating the 40x30 image makes it 30 wide and 40 tall, so the two colours now split top
        // and bottom; blue at row 5 means the blue half ends up on top.
        activity.findViewById(R.id.btn_rotate_90).performClick();
        assertEquals(30, shown().getWidth());
        assertEquals(Color.BLUE, shown().getPixel(15, 5));
        activity.findViewById(R.id.btn_flip_right).performClick();
        // btn_flip_right is expected to bring red to (15, 5), which in the rotated image is a
        // top-to-bottom mirror.
        assertEquals(Color.RED, shown().getPixel(15, 5));
    }

    @Test
    public void dragMovesImage() {
        TouchImageView view = ShapeActivity.imagePreview;
        float[] before = new float[9];
        view.getImageMatrix().getValues(before);
        long t = SystemClock.uptimeMillis();
        // The pointer moves from (50, 50) to (80, 70), so the image matrix translation must grow
        // by exactly 30 in x and 20 in y, within 0.01.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 70, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 70, 0));
        float[] after = new float[9];
        view.getImageMatrix().getValues(after);
        assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
        assertEquals(20, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void doneHandsStickerToEditor() throws Exception {
        // The sticker is looked for in this editor instance, so it must exist before Done is
        // pressed.
        NormalMainActivity editor = Robolectric.buildActivity(NormalMainActivity.class,
                new Intent().putExtra("image_uri", photoUri)).setup().get();
        activity.findViewById(R.id.btn_done).performClick();
        // Done does not finish the screen within the click, so the test idles the looper and
        // sleeps 5 ms up to 400 times, about two seconds, before asserting.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(activity.isFinishing());
        assertNotNull(((StickerView) editor.findViewById(R.id.sticker_view)).getCurrentSticker());
    }

    @Test
    public void unreadableOrMissingImageClosesTheScreen() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        // Two bad inputs are checked: a text file that cannot be decoded as an image, and a file
        // that does not exist; each must finish the screen during setup.
        for (File file : new File[]{text, new File(text.getParent(), "gone.png")}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeActivity.class)
                    .putExtra("ImageUri", Uri.fromFile(file).toString()).putExtra("SelectObjectCode", 7);
            assertTrue(Robolectric.buildActivity(ShapeActivity.class, intent).setup().get().isFinishing());
        }
    }
}
