/*
 * Tests EraserActivity under Robolectric on a generated 200x80 photo, and the editors' cut-off
 * flow that leads into it. open sets the picker's static checkbox flags and builds the eraser
 * directly. touch, stroke and pixel work in the eraser view's coordinates, so the asserted
 * positions depend on the photo being shown at 1.6 times its size. pick answers an editor's
 * ACTION_PICK with the same photo and waits for the removal when auto is on. It then builds
 * whatever eraser the editor started, and shows draws an editor's sticker layer to look for the
 * red square or the dark background. Static state, the checkbox flags, pendingBitmap and
 * sourceBitmap, carries across activities, so each test sets the flags itself.
 */
package com.dalvaria.nature.photo.frame.Eraser;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.ImagePickerActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The eraser's tools, and the editors' cut-off route through it with each checkbox setting. */
@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    /**
     * The two colours differ only by 55 in the red channel, so the magic tool's threshold decides
     * whether removing one also takes the other: the default leaves red, 60 takes it.
     */
    private static final int RED = Color.rgb(255, 0, 0), DARK = Color.rgb(200, 0, 0);
    /**
     * JUnit builds a new instance for each test, so the photo file is rewritten before every test.
     */
    private final Uri photo = photo();
    private EraserActivity eraser;

    /** A dark red 200x80 photo with a red square at x 40-90, y 20-60; the eraser shows it 320x128 at y 76. */
    private static Uri photo() {
        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(DARK);
        Canvas canvas = new Canvas(bitmap);
        // The clip covers x 40 to 89 and y 20 to 59 of the photo; at the 1.6 scale that is x 64 to
        // 143 and y 32 to 95 in the result bitmap the asserts read.
        canvas.clipRect(40, 20, 90, 60);
        canvas.drawColor(RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    private void open() {
        ImagePickerActivity.autoChecked = false;
        ImagePickerActivity.manualChecked = true;
        // The same URI goes in as both the image to edit and the original, which is what the reset
        // tests restore from.
        eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().putExtra("ImageUri", photo.toString())
                .putExtra("OrignalImageUri", photo.toString()).putExtra("isEditType", 1)).setup().get();
    }

    private void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** Touches the activity at (x, y) of its eraser view. */
    private void touch(float x, float y, int... actions) {
        int[] at = new int[2];
        // Events are dispatched to the activity rather than to the view, so the view's window
        // offset is added to turn view coordinates into window coordinates.
        eraser.editorView.getLocationInWindow(at);
        for (int action : actions) {
            eraser.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + at[0], y + at[1], 0));
        }
    }

    private void stroke() {
        // View y 96 is 20 px below the photo's top edge at 76, so the stroke runs along row 20 of
        // the result, from x 180 to 300, to the right of the square.
        touch(180, 96, ACTION_DOWN);
        touch(300, 96, ACTION_MOVE, ACTION_UP);
    }

    private int pixel(int x, int y) {
        // The result bitmap uses the displayed 320x128 coordinates: (100, 64) maps back to photo
        // (62.5, 40), inside the red square.
        return eraser.editorView.getResultBitmap().getPixel(x, y);
    }

    @Test
    public void eraseUneraseBrushSizesUndoRedo() {
        open();
        click(R.id.eraseButton);
        click(R.id.brush_size_1_button);
        stroke();
        // Brush size 1 clears row 20 where the stroke ran, but not row 60, 40 px below it.
        assertEquals(0, pixel(240, 20));
        assertEquals(DARK, pixel(240, 60));
        assertTrue(eraser.findViewById(R.id.undoButton).isEnabled());
        click(R.id.brush_size_4_button);
        stroke();
        // Brush size 4 is wide enough to reach row 60 from a stroke on row 20.
        assertEquals(0, pixel(240, 60));
        click(R.id.undoButton);
        // Undo reverts only the last, wide stroke; redo then reapplies it.
        assertEquals(DARK, pixel(240, 60));
        click(R.id.redoButton);
        assertEquals(0, pixel(240, 60));
        click(R.id.unerase_sub_button);
        stroke();
        // Unerase brings back the dark background along the stroke that erased it.
        assertEquals(DARK, pixel(240, 20));
    }

    @Test
    public void magicRemovesAndRestoresWithinTheThreshold() {
        open();
        click(R.id.magicButton);
        // View (300, 86) is photo row 10 in the dark area; the tap must clear dark pixels such as
        // (10, 10) and leave the red square.
        touch(300, 86, ACTION_DOWN, ACTION_UP);
        assertEquals(0, pixel(10, 10));
        assertEquals(RED, pixel(100, 64));
        SeekBar threshold = eraser.findViewById(R.id.magic_seekbar);
        threshold.setProgress(60);
        // setProgress does not call onStopTrackingTouch, so the test calls it directly; the
        // removal is then redone with threshold 60, which also takes the red.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals(0, pixel(100, 64));
        click(R.id.magic_restore_button);
        // View (100, 140) is result (100, 64) on the square; restoring there must bring red back
        // while the dark background stays removed.
        touch(100, 140, ACTION_DOWN, ACTION_UP);
        assertEquals(RED, pixel(100, 64));
        assertEquals(0, pixel(10, 10));
    }

    @Test
    public void helpMoveMirrorBackdropResetBack() {
        open();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog is shown on open; idling lets its AnimationDrawable start before
        // isRunning is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) ((ImageView) help.findViewById(R.id.helpImageview)).getDrawable()).isRunning());
        click(R.id.helpButton);
        assertTrue(ShadowDialog.getLatestDialog() != help);

        click(R.id.positionButton);
        // The drag moves the picture 50 px right; there is no ACTION_UP, and the check needs none.
        touch(100, 100, ACTION_DOWN);
        touch(150, 100, ACTION_MOVE);
        Bitmap drawn = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        // The 320x280 canvas holds the 128 px tall picture at y 76 with the same margin below.
        // After the move, (10, 140) lies left of the picture and is empty, while (130, 140) is
        // still on the square.
        eraser.editorView.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(10, 140));
        assertEquals(RED, drawn.getPixel(130, 140));
        click(R.id.mirrorButton);
        // Mirroring maps x 80 to 239, which is photo x 149 in the dark area, so red at (80, 64)
        // turns dark.
        assertEquals(DARK, pixel(80, 64));
        click(R.id.colorButton);
        assertEquals(Color.WHITE, ((ColorDrawable) eraser.findViewById(R.id.mainLayout).getBackground()).getColor());
        click(R.id.restButton);
        // Confirming the reset restores the original, undoing the mirror, so (80, 64) is red
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(RED, pixel(80, 64));

        eraser.onBackPressed();
        // Answering no to the back dialog keeps the eraser open; answering yes finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(eraser.isFinishing());
        eraser.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(eraser.isFinishing());
    }

    /** Answers the editor's pick with the photo, waits out the removal, and opens the eraser it started, if any. */
    private Intent pick(Activity editor, boolean auto, boolean manual) throws Exception {
        // The flags are set before receiveResult, since that is when the editor handles the picked
        // photo.
        ImagePickerActivity.autoChecked = auto;
        ImagePickerActivity.manualChecked = manual;
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Dialog loading = ShadowDialog.getLatestDialog();
        // With auto on, the loading dialog must already be showing; with auto off, its state is
        // not checked.
        assertTrue(!auto || loading.isShowing());
        // Polls up to 1000 times, sleeping 10 ms each, about ten seconds, while the removal's
        // dialog stays up.
        for (int i = 0; i < 1000 && auto && loading.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null next intent means the editor started no eraser, which is what the auto-only route
        // expects.
        Intent started = shadowOf(editor).getNextStartedActivity();
        if (started != null) {
            assertEquals(EraserActivity.class.getName(), started.getComponent().getClassName());
            eraser = Robolectric.buildActivity(EraserActivity.class, started).setup().get();
        }
        return started;
    }

    /** Whether the editor's sticker layer, drawn, holds the colour. */
    private static boolean shows(Activity editor, int color) {
        View stickers = editor.findViewById(R.id.sticker_view);
        int w = stickers.getWidth(), h = stickers.getHeight();
        // The whole sticker layer is drawn and searched for an exact colour; this works because
        // the PNG keeps RED and DARK exact.
        Bitmap drawn = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        int[] pixels = new int[w * h];
        drawn.getPixels(pixels, 0, w, 0, 0, w, h);
        return Arrays.stream(pixels).anyMatch(p -> p == color);
    }

    /** Opens the normal editor on the photo and presses its cut-off button. */
    private NormalMainActivity cutOff() {
        NormalMainActivity editor = Robolectric.buildActivity(NormalMainActivity.class,
                new Intent().putExtra("image_uri", photo.toString())).setup().get();
        editor.findViewById(R.id.btn_cut_off).performClick();
        return editor;
    }

    @Test
    public void autoOnlyMakesTheCutOutASticker() throws Exception {
        NormalMainActivity editor = cutOff();
        // With auto only, no eraser opens, and the sticker holds just the cut-out: red without the
        // dark background.
        assertEquals(null, pick(editor, true, false));
        assertTrue(shows(editor, RED));
        assertFalse(shows(editor, DARK));
    }

    @Test
    public void autoAndManualOpenTheEraserOnTheCutOut() throws Exception {
        NormalMainActivity editor = cutOff();
        // With auto and manual on, the normal editor passes an empty ImageUri; the eraser takes
        // the cut-out from sourceBitmap, whose transparent corner shows the background was
        // removed.
        assertEquals("", pick(editor, true, true).getStringExtra("ImageUri"));
        assertEquals(0, NormalMainActivity.sourceBitmap.getPixel(0, 0));
        click(R.id.nextButton);
        assertTrue(shows(editor, RED) && !shows(editor, DARK));

        AdvanceMainActivity advance = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        // The advance editor marks itself with isEditType 2 and leaves its cut-out in
        // pendingBitmap.
        assertEquals(2, pick(advance, true, true).getIntExtra("isEditType", 0));
        assertEquals(0, AdvanceMainActivity.pendingBitmap.getPixel(0, 0));
        click(R.id.nextButton);
        assertTrue(eraser.isFinishing());
        assertTrue(shows(advance, RED) && !shows(advance, DARK));
    }

    @Test
    public void manualOnlyOpensTheEraserOnThePhoto() throws Exception {
        NormalMainActivity editor = cutOff();
        // With manual only, the eraser gets the untouched photo URI, so the sticker made on Next
        // still holds both colours.
        assertEquals(photo.toString(), pick(editor, false, true).getStringExtra("ImageUri"));
        click(R.id.nextButton);
        assertTrue(shows(editor, RED) && shows(editor, DARK));

        PortraitMainActivity portrait = Robolectric.buildActivity(PortraitMainActivity.class).setup().get();
        // The portrait editor marks itself with isEditType 3.
        assertEquals(3, pick(portrait, false, true).getIntExtra("isEditType", 0));
        click(R.id.nextButton);
        assertTrue(shows(portrait, RED) && shows(portrait, DARK));
    }

    @Test
    public void unreadableImagesCloseTheEraserOrLeaveItsPicture() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        String unreadable = Uri.fromFile(text).toString();
        ImagePickerActivity.autoChecked = false;
        ImagePickerActivity.manualChecked = true;
        // With both URIs unreadable, the eraser must finish during setup.
        assertTrue(Robolectric.buildActivity(EraserActivity.class, new Intent().putExtra("ImageUri", unreadable)
                .putExtra("OrignalImageUri", unreadable)).setup().get().isFinishing());

        // An empty extra, as it arrives through a parcel, means the cut-out held in memory.
        AdvanceMainActivity.pendingBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AdvanceMainActivity.pendingBitmap.eraseColor(RED);
        // new String("") is equal to "" but is a different object, so the eraser has to treat the
        // extra as empty by its content.
        eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().putExtra("ImageUri", new String(""))
                .putExtra("OrignalImageUri", photo.toString()).putExtra("isEditType", 2)).setup().get();
        // The 10x10 red pendingBitmap must be what the eraser shows when the extra is empty.
        assertEquals(RED, pixel(10, 10));

        eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().putExtra("ImageUri", photo.toString())
                .putExtra("OrignalImageUri", unreadable).putExtra("isEditType", 1)).setup().get();
        click(R.id.eraseButton);
        stroke();
        click(R.id.restButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // When the original cannot be read, reset leaves the current picture alone, so the erased
        // row stays cleared.
        assertEquals(0, pixel(240, 20));
    }
}
