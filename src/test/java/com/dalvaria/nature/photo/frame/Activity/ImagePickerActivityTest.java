/*
 * Drives the start screen, ImagePickerActivity: the setup it does on launch, the buttons that lead
 * into the normal, advance and portrait editors or open a view intent for another app, and the two
 * cut-out check boxes. The check boxes are mirrored in the static fields autoChecked and
 * manualChecked, which keep their values between tests and which PortraitMainActivityTest also
 * sets.
 */
package com.dalvaria.nature.photo.frame.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.dalvaria.nature.photo.frame.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    @Test
    public void startScreenSetsUpAndLeadsIntoTheEditors() {
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("my_channel_01").getImportance());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("nature"));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);

        // Normal frame: pick an image, then the normal editor gets it as image_uri.
        activity.findViewById(R.id.btn_normal_frame).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI is passed on as a string extra, not as the intent's data.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(NormalMainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("file:///sdcard/a.png", editor.getStringExtra("image_uri"));

        // A cancelled pick and an editor that could not read the photo both show the error.
        activity.findViewById(R.id.btn_normal_frame).performClick();
        // A cancelled pick with no data intent shows the error toast instead of opening an editor.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check see only a toast raised by the editor's result.
        ShadowToast.reset();
        // 1234 is the code NormalMainActivity returns when it cannot read its photo, as
        // NormalMainActivityTest shows.
        shadow.receiveResult(editor, 1234, new Intent());
        assertEquals(activity.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_advance_frame).performClick();
        // The advance and portrait editors open directly, without a pick.
        assertEquals(AdvanceMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_portrait_frame).performClick();
        assertEquals(PortraitMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_city_photo_frame).performClick();
        // The city frame button opens a view intent whose data names the other app's id.
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().endsWith("id=com.dalvaria.city.photo.frame"));
    }

    @Test
    public void atLeastOneCutOutOptionStaysOn() {
        ImagePickerActivity activity = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        CheckBox auto = activity.findViewById(R.id.auto_checkbox);
        CheckBox manual = activity.findViewById(R.id.manual_checkbox);
        // Unchecking a box updates its static flag at once.
        auto.setChecked(false);
        manual.setChecked(false);
        assertTrue(!ImagePickerActivity.autoChecked && !ImagePickerActivity.manualChecked);
        // Choosing an editor while both boxes are off turns auto back on, so one cut-out option
        // always stays on.
        activity.findViewById(R.id.btn_advance_frame).performClick();
        assertTrue(auto.isChecked() && ImagePickerActivity.autoChecked);
        manual.setChecked(true);
    }
}
