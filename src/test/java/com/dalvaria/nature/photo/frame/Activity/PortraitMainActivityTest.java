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
import android.graphics.Color;
import android.net.Uri;

import com.dalvaria.nature.photo.frame.Eraser.EraserActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.Text.TextActivity;
import com.dalvaria.nature.photo.frame.hd_frame.portrait.HDPhotoFrameActivity;
import com.dalvaria.nature.photo.frame.hd_frame.stickers.HDStickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PortraitMainActivityTest {

    /** Starts the button's activity and returns the intent it started. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editorTools() throws Exception {
        ImagePickerActivity.autoChecked = false;
        ImagePickerActivity.manualChecked = true;
        PortraitMainActivity activity = Robolectric.buildActivity(PortraitMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // On start it asks for a photo; the picked photo goes to the eraser as a portrait cut-out.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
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
        shadow.receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("result", png.toByteArray()));
        assertNotNull(stickerView.getCurrentSticker());

        assertEquals(HDPhotoFrameActivity.class.getName(),
                click(activity, R.id.btn_background).getComponent().getClassName());
        Intent stickers = click(activity, R.id.btn_object);
        assertEquals(HDStickerActivity.class.getName(), stickers.getComponent().getClassName());
        assertEquals(3, stickers.getIntExtra("Apptype", 0));

        // Shape: pick a photo, then ShapeActivity with the portrait code.
        Intent shapePick = click(activity, R.id.btn_shape);
        assertEquals(Intent.ACTION_PICK, shapePick.getAction());
        shadow.receiveResult(shapePick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent shape = shadow.getNextStartedActivity();
        assertEquals(ShapeActivity.class.getName(), shape.getComponent().getClassName());
        assertEquals(8, shape.getIntExtra("SelectObjectCode", 0));
        assertEquals(uri.toString(), shape.getStringExtra("ImageUri"));

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_yes));
    }
}
