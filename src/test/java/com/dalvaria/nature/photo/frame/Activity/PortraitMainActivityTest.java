/*
 * Drives PortraitMainActivity. On start it asks for a photo and sends it to the eraser, and its
 * text, background, object and shape buttons each open the next screen with the extras checked
 * here. A second test runs the frames screen against a local server whose address goes into the
 * frames.server system property. It waits for the pages to load, taps a downloaded frame, and
 * checks that this frame becomes the editor's background. Results are fed back with receiveResult,
 * and the static cut-out flags of ImagePickerActivity are set before the editor is built.
 */
package com.dalvaria.nature.photo.frame.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Eraser.EraserActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.Text.TextActivity;
import com.dalvaria.nature.photo.frame.hd_frame.portrait.HDPhotoFrameActivity;
import com.dalvaria.nature.photo.frame.hd_frame.stickers.HDStickerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import portrait.gallery.BuiltInPortraitAdapter;
import portrait.gallery.PortraitGridFragment;
import server.FramesServer;
import testing.DownloadHarness;

@RunWith(RobolectricTestRunner.class)
public class PortraitMainActivityTest {

    /** Starts the button's activity and returns the intent it started. */
    private static Intent click(Activity activity, int id) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each click must be
        // read before the next one, or an older intent comes back.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editorTools() throws Exception {
        // These flags are static, so they are set here rather than left as another test put them.
        ImagePickerActivity.autoChecked = false;
        ImagePickerActivity.manualChecked = true;
        PortraitMainActivity activity = Robolectric.buildActivity(PortraitMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // On start it asks for a photo; the picked photo goes to the eraser as a portrait cut-out.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40x60 red photo is written to the cache and returned as the pick's result.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(3, eraser.getIntExtra("isEditType", 0));
        assertEquals(uri.toString(), eraser.getStringExtra("ImageUri"));

        // Text comes back as PNG bytes and becomes a sticker.
        Intent text = click(activity, R.id.btn_text);
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        assertNull(stickerView.getCurrentSticker());
        // The result extra holds the red photo's PNG bytes, which become the current sticker.
        shadow.receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("result", png.toByteArray()));
        assertNotNull(stickerView.getCurrentSticker());

        assertEquals(HDPhotoFrameActivity.class.getName(),
                click(activity, R.id.btn_background).getComponent().getClassName());
        Intent stickers = click(activity, R.id.btn_object);
        assertEquals(HDStickerActivity.class.getName(), stickers.getComponent().getClassName());
        assertEquals(3, stickers.getIntExtra("Apptype", 0));

        // Shape: pick a photo, then ShapeActivity with the portrait code.
        Intent shapePick = click(activity, R.id.btn_shape);
        // Shape asks for its own photo first; only the pick's result starts ShapeActivity.
        assertEquals(Intent.ACTION_PICK, shapePick.getAction());
        shadow.receiveResult(shapePick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent shape = shadow.getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), shape.getComponent().getClassName());
        assertEquals(8, shape.getIntExtra("SelectObjectCode", 0));
        assertEquals(uri.toString(), shape.getStringExtra("ImageUri"));

        // Back shows a dialog with a yes button; the dialog is left open here.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_yes));
    }

    /** Frames screen: portrait categories as tabs, 32 built-in portraits, a category frame downloaded and applied. */
    @Test
    @Config(shadows = DownloadHarness.class)
    public void framesScreenAppliesDownloadedFrame() throws Exception {
        // Port 0 lets the server take any free port; start returns that port, and the URL built
        // from it is set as frames.server for the code under test.
        System.setProperty("frames.server", "http://127.0.0.1:" + FramesServer.start(0) + "/");
        try {
            PortraitMainActivity editor = Robolectric.buildActivity(PortraitMainActivity.class).setup().get();
            editor.findViewById(R.id.btn_background).performClick();
            Intent screen = null;
            // Drains every started intent and keeps the last one, the frames screen started by the
            // background button.
            for (Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) screen = i;
            ActivityController<HDPhotoFrameActivity> controller = Robolectric.buildActivity(HDPhotoFrameActivity.class, screen).setup();
            HDPhotoFrameActivity a = controller.get();
            RecyclerView[] pages = new RecyclerView[2];
            // Downloads finish in the background, so the looper is idled until the second page has
            // a view holder at position 0. Fragment views are looked up on each pass because they
            // appear late.
            DownloadHarness.idleUntil(() -> {
                for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                    // The built-in grid goes to slot 0, and any other fragment that has a view
                    // goes to slot 1.
                    if (f.getView() != null) pages[f instanceof PortraitGridFragment ? 0 : 1] = f.getView().findViewById(R.id.recycler_view);
                }
                return pages[1] != null && pages[1].findViewHolderForAdapterPosition(0) != null;
            });
            TabLayout tabs = a.findViewById(R.id.tabs_main);
            assertEquals(3, tabs.getTabCount());
            assertEquals("Birthday", tabs.getTabAt(1).getText());
            assertTrue(pages[0].getAdapter() instanceof BuiltInPortraitAdapter);
            assertEquals(32, pages[0].getAdapter().getItemCount());
            assertEquals(2, pages[1].getAdapter().getItemCount());
            // Tapping the first downloaded thumbnail downloads and applies that frame, after which
            // the screen finishes.
            pages[1].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_img).performClick();
            DownloadHarness.idleUntil(a::isFinishing);
            // Decoded from the server's data directory so its pixels can be compared with sameAs.
            Bitmap frame = BitmapFactory.decodeFile("stubs/server/data/Portrait/Birthday/frame1.png");
            // backgroundView is a static field of PortraitMainActivity, so it is read without the
            // editor instance.
            assertTrue(frame.sameAs(((BitmapDrawable) PortraitMainActivity.backgroundView.getBackground()).getBitmap()));
            controller.pause().stop().destroy(); // as leaving it does, so no later layout pass reaches its pages
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // other tests.
            FramesServer.stop();
        }
    }
}
