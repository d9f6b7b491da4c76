/*
 * Drives AdvanceMainActivity under Robolectric. Starting the activity opens a photo pick. The
 * picked photo, the flip button, the blur bar, the text screen, the filter strip, save and back
 * are each checked through the views and intents they change. Photos come from
 * NormalMainActivityTest.photo, red on the left and blue on the right, so a flip or a blur shows
 * up as a colour change at known pixels. Answers from started activities are delivered with
 * receiveResult as that screen's result.
 */
package com.dalvaria.nature.photo.frame.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Text.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import filters.FilterAdapter;
import filters.FilterFactory;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

@RunWith(RobolectricTestRunner.class)
public class AdvanceMainActivityTest {

    /**
     * Reads the bitmap the editor set as the background of backgroundImage; the tests compare
     * these bitmaps both by identity and by pixel.
     */
    private static Bitmap background(Activity activity) {
        return ((BitmapDrawable) activity.findViewById(R.id.backgroundImage).getBackground()).getBitmap();
    }

    @Test
    public void galleryFlipAndBlurChangeTheBackground() throws Exception {
        AdvanceMainActivity activity = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Setup alone starts a pick for a result, so this entry is consumed before the gallery
        // button starts its own.
        Intent startPick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, startPick.getAction());

        activity.findViewById(R.id.btn_gallery).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(NormalMainActivityTest.photo()));
        Bitmap picked = background(activity);
        // At x 0 the picked photo is in its red half.
        assertEquals(Color.RED, picked.getPixel(0, picked.getHeight() / 2));
        activity.findViewById(R.id.btn_flip).performClick();
        Bitmap flipped = background(activity);
        // After the flip the left edge shows the blue half.
        assertEquals(Color.BLUE, flipped.getPixel(0, flipped.getHeight() / 2));

        SeekBar seekBar = activity.findViewById(R.id.blur_seek_bar);
        seekBar.setProgress(20);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself to
        // start the blur.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The new background arrives later, so the main looper is idled until the background
        // bitmap is a different object from flipped.
        while (background(activity) == flipped) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Bitmap blurred = background(activity);
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // The centre lies on the border between the red and blue halves, so only a blur mixes both
        // colours there.
        assertTrue(Color.red(middle) > 0 && Color.blue(middle) > 0);
        // The label shows one more than the progress: 20 reads as 21.
        assertEquals("21", ((TextView) activity.findViewById(R.id.blur_value)).getText().toString());
    }

    @Test
    public void textComesBackAsASticker() {
        AdvanceMainActivity editor = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        editor.findViewById(R.id.btn_text).performClick();
        Intent textIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(TextActivity.class.getName(), textIntent.getComponent().getClassName());

        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent).setup().get();
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(!text.isFinishing());
        ((TextView) text.findViewById(R.id.text_input)).setText("Hello");
        text.findViewById(R.id.btn_done).performClick();
        assertTrue(text.isFinishing());
        Intent result = shadowOf(text).getResultIntent();
        // The text screen returns its rendering as PNG bytes under the result extra.
        byte[] png = result.getByteArrayExtra("result");
        Bitmap words = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(words.getWidth() > words.getHeight() && words.getPixel(0, 0) == Color.TRANSPARENT);

        // The editor gets the text screen's own result intent, which it turns into a sticker.
        shadowOf(editor).receiveResult(textIntent, Activity.RESULT_OK, result);
        View stickers = editor.findViewById(R.id.sticker_view);
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        // Counts the pixels along the middle row that are not fully transparent; any one of them
        // shows that the sticker was drawn.
        int opaque = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            opaque += Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2)) > 0 ? 1 : 0;
        }
        assertTrue(opaque > 0);
    }

    @Test
    public void filterStripOffersEachFilterAndRendersOnlyANewChoice() {
        AdvanceMainActivity activity = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        Gallery strip = activity.findViewById(R.id.filterGallery);
        FilterAdapter adapter = (FilterAdapter) strip.getAdapter();
        assertEquals(GPUImageFilter.class, FilterFactory.createFilter(activity, 0).getClass());
        assertEquals(GPUImageGrayscaleFilter.class, FilterFactory.createFilter(activity, 1).getClass());
        // Neighbouring positions must give different filter classes, so no filter repeats back to
        // back.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertNotEquals(FilterFactory.createFilter(activity, i - 1).getClass(), FilterFactory.createFilter(activity, i).getClass());
        }
        // The second child of an item view holds the filter name.
        assertEquals("Gray", ((TextView) ((android.view.ViewGroup) adapter.getView(1, null, strip)).getChildAt(1)).getText());
        // The photo already shows the plain filter: nothing is rendered.
        strip.performItemClick(null, 0, 0);
        // Another filter renders the photo through GL, whose native library this host lacks.
        assertThrows(UnsatisfiedLinkError.class, () -> strip.performItemClick(null, 1, 1));
    }

    @Test
    public void saveSharesAndBackAsks() {
        AdvanceMainActivity activity = Robolectric.buildActivity(AdvanceMainActivity.class).setup().get();
        // Back shows a dialog; its no button leaves the editor open.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(!activity.isFinishing());
        // Save needs no dialog: it starts the share screen and ends the editor at once.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
