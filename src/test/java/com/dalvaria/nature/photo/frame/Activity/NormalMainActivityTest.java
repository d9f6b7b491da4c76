/*
 * Drives NormalMainActivity, the editor opened with a photo URI under image_uri. It covers loading
 * and scaling the photo, dragging it with a finger, stickers, flipping, the back dialog, and
 * saving to a JPEG that ShareActivity then shares. photo is also used by AdvanceMainActivityTest.
 * Each test writes the same cache file and starts a fresh activity.
 */
package com.dalvaria.nature.photo.frame.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalvaria.nature.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NormalMainActivityTest {

    /** A 1000x400 photo, red on its left half and blue on its right. */
    static Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // Clipping to x 500 to 999 makes the second fill cover only the right half, so pixels 0 to
        // 499 stay red.
        canvas.clipRect(500, 0, 1000, 400);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The URI travels as a string extra, just as ImagePickerActivity sends it.
     */
    static NormalMainActivity open(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalMainActivity.class)
                .putExtra("image_uri", uri.toString());
        return Robolectric.buildActivity(NormalMainActivity.class, intent).setup().get();
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Down time and event time are both now and the meta state is 0; the view gets the event as if
     * a finger touched it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensThePhotoScaledDownAndMovesItUnderAFinger() throws Exception {
        NormalMainActivity activity = open(photo());
        ImageView image = activity.findViewById(R.id.mainImgview);
        // The 1000-pixel-wide photo is shown at half width, 500.
        assertEquals(500, shown(image).getWidth());
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves by 60 − 10 = 50 across and 40 − 10 = 30 down, and the image matrix must
        // move by exactly that much.
        touch(image, MotionEvent.ACTION_MOVE, 60, 40);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);

        // A URI that points to no file makes the editor finish at once with result code 1234,
        // which ImagePickerActivity answers with its error toast.
        ActivityController<NormalMainActivity> broken = Robolectric.buildActivity(NormalMainActivity.class,
                new Intent().putExtra("image_uri", "file:///no/such/photo.png")).setup();
        assertTrue(broken.get().isFinishing());
        assertEquals(1234, shadowOf(broken.get()).getResultCode());
    }

    @Test
    public void stickersAppearOverThePhotoAndFlipMirrorsIt() throws Exception {
        NormalMainActivity activity = open(photo());
        View stickers = activity.findViewById(R.id.sticker_view);
        // The method is called statically, yet the sticker lands on this activity's sticker view.
        NormalMainActivity.addStickerFromDrawable(new ColorDrawable(Color.GREEN));
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        // The sticker covers the centre of the view, which turns green.
        assertEquals(Color.GREEN, drawn.getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));

        ImageView image = activity.findViewById(R.id.mainImgview);
        assertEquals(Color.RED, shown(image).getPixel(0, 0));
        activity.findViewById(R.id.btn_flip).performClick();
        // Flip mirrors the bitmap itself, so its left corner now shows the blue half.
        assertEquals(Color.BLUE, shown(image).getPixel(0, 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        NormalMainActivity activity = open(photo());
        // Back first shows a dialog; no keeps the editor open, and yes finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveStoresAJpegAndSharesIt() throws Exception {
        NormalMainActivity activity = open(photo());
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("ImageUri");
        assertTrue(path.endsWith(".jpg"));
        // The saved JPEG is as wide as mainLayout, so the whole layout is rendered, not the photo
        // alone.
        assertEquals(activity.findViewById(R.id.mainLayout).getWidth(), BitmapFactory.decodeFile(path).getWidth());
        assertTrue(activity.isFinishing());

        // ShareActivity is started with the very intent the editor sent.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertTrue(((ImageView) shareActivity.findViewById(R.id.share_image)).getDrawable() != null);
        shareActivity.findViewById(R.id.btn_share).performClick();
        // The started intent carries the send intent in EXTRA_INTENT; its stream is a content URI
        // rather than the file path.
        Intent send = shadowOf(shareActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
