/*
 * Home screen that launches the frame editors. One button opens the system image picker under
 * request 123, and onActivityResult sends the chosen URI to NormalMainActivity under request 100.
 * A later result of 1234 from that request shows an error toast. Two buttons start other editor
 * screens directly, and the rest open store listing pages through ACTION_VIEW. onCreate sets up a
 * fullscreen window, the click and checkbox listeners, a notification channel on API 26+, a
 * messaging topic subscription and the startup tasks. Two static flags mirror the checkboxes and
 * are read by the frame buttons.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dalvaria.nature.photo.frame.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import common.NotificationChannelFactory;
import common.StartupTasks;

import base.BaseActivity;

public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The checkbox listeners keep these static flags equal to their boxes. Being static, the
     * values outlive one activity instance for as long as the process runs.
     */
    public static boolean autoChecked = true;
    public static boolean manualChecked = true;

    CheckBox autoCheckbox;
    CheckBox manualCheckbox;

    Intent intent;
    private FirebaseAnalytics analytics;
    /**
     * Read in onActivityResult, where only the value 1 forwards the picked image; both picker
     * launches set it to 1 first.
     */
    private int pickMode = 1;
    private final String logTag = ImagePickerActivity.class.getSimpleName();
    /**
     * Topic name passed to the messaging subscription in onCreate.
     */
    private String topic = "nature";

    /**
     * Request 123 with RESULT_OK and a data URI starts the editor and returns, while any other
     * result for 123 falls through to the error toast. Request 100 reaches the toast only for
     * resultCode 1234 and otherwise returns quietly. Every other request code returns without a
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123) {
            if (resultCode == RESULT_OK && data.getData() != null) {

                Uri imageUri = data.getData();
                // With any other pickMode the picked image is dropped, but the method still
                // returns before the toast.
                if (pickMode == 1) {
                    Intent editIntent = new Intent(this, NormalMainActivity.class);
                    // The URI travels as a string extra under "image_uri", so the receiving screen
                    // must read that key.
                    editIntent.putExtra("image_uri", imageUri.toString());
                    startActivityForResult(editIntent, 100);
                }
                return;
            }
        } else if (requestCode == 100) {
            // The empty branch lets code 1234 fall through to the toast below; all other results
            // for request 100 return.
            if (resultCode == 1234) {
            } else {
                return;
            }
        } else {
            return;
        }
        Toast.makeText(getApplicationContext(), R.string.error_occured, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id and overwrites the shared intent field on every
        // click; an id with no case does nothing.
        switch (view.getId()) {
            case R.id.btn_normal_frame:
                // setChecked(true) fires the auto listener, which sets autoChecked back to true.
                // After any of the first three buttons, at least one flag is therefore true.
                if (!autoChecked && !manualChecked) {
                    autoCheckbox.setChecked(true);
                }

                pickMode = 1;
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picker's result comes back to onActivityResult under request 123.
                startActivityForResult(intent, 123);
                break;
            case R.id.btn_advance_frame:
                if (!autoChecked && !manualChecked) {
                    autoCheckbox.setChecked(true);
                }
                // The advance and portrait screens are started without expecting a result.
                intent = new Intent(this, AdvanceMainActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_portrait_frame:
                if (!autoChecked && !manualChecked) {
                    autoCheckbox.setChecked(true);
                }
                intent = new Intent(this, PortraitMainActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_night_photo_frame:
                // This case and every later one differ only in the store listing URI handed to the
                // view intent.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.night.photo.frame"));
                startActivity(intent);
                break;

            case R.id.btn_wonder_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.wonder.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_wildlife_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.wildlife.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_waterfall_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.waterfall.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_romantic_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.romantic.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_sunrise_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.sunrise.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_love_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.love.frame"));
                startActivity(intent);
                break;
            case R.id.btn_flower_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.flowers.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_city_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.city.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_landmark_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.landmark.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_island_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.island.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_coffee_cup_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.coffee.cup.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_memorable_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.memorable.photo.frame"));
                startActivity(intent);
                break;
            case R.id.btn_hoarding_photo_frame:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalvaria.hoarding.photo.frame"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_picker);
        analytics = FirebaseAnalytics.getInstance(this);

        // Every listed button routes to onClick in this activity.
        findViewById(R.id.btn_normal_frame).setOnClickListener(this);
        findViewById(R.id.btn_advance_frame).setOnClickListener(this);
        findViewById(R.id.btn_portrait_frame).setOnClickListener(this);
        findViewById(R.id.btn_night_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_flower_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_wonder_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_wildlife_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_waterfall_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_romantic_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_sunrise_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_love_frame).setOnClickListener(this);
        findViewById(R.id.btn_hoarding_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_island_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_landmark_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_memorable_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_city_photo_frame).setOnClickListener(this);
        findViewById(R.id.btn_coffee_cup_photo_frame).setOnClickListener(this);

        autoCheckbox = findViewById(R.id.auto_checkbox);
        manualCheckbox = findViewById(R.id.manual_checkbox);

        // The listener also fires for programmatic setChecked calls, which keeps the static flag
        // in step when onClick forces the box on.
        autoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoChecked = isChecked;
            }
        });

        manualCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                manualChecked = isChecked;
            }
        });

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists makes no duplicate, so repeating this on every onCreate leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = NotificationChannelFactory.create("my_channel_01", "NPF Name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("NPF Description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values alternate wait and vibrate durations in milliseconds, starting with a wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Subscribes to the topic on every creation of this activity.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
        // Any exception from the startup tasks is caught and dropped, so screen creation still
        // completes.
        try {
            StartupTasks.run(this);
        } catch (Exception e) {
        }
    }

    /**
     * Only delegates to the superclass; nothing in this activity is torn down here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1 with a first result of PERMISSION_GRANTED opens the image chooser under request 123.
        // This is the same path onActivityResult handles for the pick button.
        if (requestCode == 1) {
            // grantResults can be empty when the permission request is interrupted, so the length
            // is checked before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.v("Permission check", "Permission: " + permissions[0] + "was " + grantResults[0]);
                pickMode = 1;
                intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Unlike the button path, this wraps the pick intent in a chooser titled "Select
                // Picture".
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 123);
            }
        }
    }
}
