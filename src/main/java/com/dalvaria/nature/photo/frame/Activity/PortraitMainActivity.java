/*
 * Runs the portrait editor. A frame image sits behind a StickerView, and every added item (cut-out
 * photo, text bitmap or sticker drawable) becomes a DrawableSticker on it. Toolbar taps start the
 * picker, frame, sticker, text, shape and eraser screens, and their results return through
 * onActivityResult keyed by request code. Static fields let other screens reach the editor
 * directly; for example, the sticker adapter calls addStickerDrawable. A picked photo goes either
 * through LoadImageTask, which runs the segmentation model off the UI thread, or straight to
 * EraserActivity. saveImage flattens mainLayout into a JPEG.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dalvaria.nature.photo.frame.Eraser.EraserActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.Sticker.ZoomIconEvent;
import com.dalvaria.nature.photo.frame.Text.TextActivity;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;
import com.dalvaria.nature.photo.frame.hd_frame.portrait.HDPhotoFrameActivity;
import com.dalvaria.nature.photo.frame.hd_frame.stickers.HDStickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ads.AdsHelper;

import segmentation.BackgroundRemover;
import segmentation.LoadingHelper;
import segmentation.ModelAssets;
import segmentation.SegmentationModel;

import sticker.DeleteIconEvent;
import sticker.DrawableSticker;
import sticker.FlipIconEvent;
import sticker.Sticker;
import sticker.StickerIcon;

/**
 * Portrait editor: a portrait frame as the background, with cut-out photos, shapes, stickers and
 * text laid over it as stickers. It asks for a photo to cut out as soon as it opens.
 */
public class PortraitMainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = PortraitMainActivity.class.getSimpleName();
    //bg removal
    public SegmentationModel segmentationModel;
    /**
     * saveImage captures this view, so only what is drawn inside it ends up in the saved JPEG.
     */
    RelativeLayout mainLayout;
    /** Shows the portrait frame; the frame screen's adapters set its background. */
    public static ImageView backgroundView;
    /** The frame last chosen on the frame screen. */
    public static Bitmap currentBitmap;
    /** The cut-out handed to EraserActivity (isEditType 3) after automatic removal. */
    public static Bitmap pendingBitmap;
    /**
     * Set only on the pre-API-29 save path; it stays null after a save through MediaStore.
     */
    public File savedFile = null;
    /**
     * Static so addStickerDrawable works without an instance. It holds the view from the most
     * recent onCreate, so the static adder must only run after onCreate has assigned it.
     */
    private static StickerView stickerView;
    /**
     * The last picked photo. LoadImageTask and startEraser both read it, so it must be set before
     * either runs.
     */
    Uri imageUri;
    /**
     * Replaced on each showExitDialog call, after any previous dialog is dismissed.
     */
    public Dialog exitDialog;
    /** 1: a picked photo is cut out; 2: it goes to ShapeActivity. */
    private int pickMode = 1;
    /** Frame categories and their cached frames; entry 0 is the built-in portraits. */
    public static List<String> frameCategoryNames = new ArrayList<>();
    /**
     * Parallel to frameCategoryNames: index i of both lists describes the same category.
     */
    public static List<List<Frames>> frameCategoryFrames = new ArrayList<>();
    /** Sticker categories and their cached stickers; entry 0 is the built-in stickers. */
    public static List<String> stickerCategoryNames = new ArrayList<>();
    /**
     * Parallel to stickerCategoryNames; the element type is left raw.
     */
    public static List<List> stickerCategoryStickers = new ArrayList();
    /**
     * onCreate does not reset this, so it keeps its value from an earlier editor instance.
     */
    public static int selectedCategoryIndex = 0;

    /**
     * Returns every toolbar button to its idle drawable so the caller can then highlight just one.
     * Each onClick branch except save calls this first.
     */
    private void resetButtonStates() {
        findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_normal);
        findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame);
        findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_normal);
        findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off);
        findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's yes button finishes it.
        showExitDialog(PortraitMainActivity.this);
    }

    /**
     * Reads the DATA column of the first row. When the query gives no cursor, it falls back to the
     * URI's own path. The result is what ShareActivity receives under ImageUri.
     */
    private String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        cursor.close();
        return path;
    }

    /**
     * Wraps the drawable and adds it to the shared stickerView. The sticker adapter, the text and
     * eraser results and LoadImageTask all come through here.
     */
    public static void addStickerDrawable(Drawable drawable) {
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    /**
     * Request code 111 routes the result to the picked-photo branch of onActivityResult. Setting
     * the mode after starting the picker still works, because the result is delivered later, on
     * the main thread, when pickMode is already set.
     */
    private void pickImage(int mode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 111);
        pickMode = mode;
    }

    /**
     * ImageUri is either the photo to edit or empty when the cut-out was left in pendingBitmap.
     * OrignalImageUri is read from imageUri, so a photo must already have been picked. Request 4
     * brings the erased result back.
     */
    private void startEraser(String imageUriExtra) {
        Intent eraserIntent = new Intent(this, EraserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ImageUri", imageUriExtra);
        bundle.putString("OrignalImageUri", imageUri.toString());
        bundle.putInt("isEditType", 3);
        bundle.putInt("SelectObjectCode", 4);
        eraserIntent.putExtras(bundle);
        startActivityForResult(eraserIntent, 4);
    }

    /**
     * Request 1 is TextActivity (PNG bytes under "result"), 111 a picked photo, 4 EraserActivity.
     * The frame and sticker screens (3 and 2) act on the static members themselves.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so the branches below only ever see RESULT_OK.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1) {
            // Decodes the text screen's bytes into a bitmap and adds it like any other sticker.
            byte[] byteArray = data.getExtras().getByteArray("result");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            addStickerDrawable(new BitmapDrawable(bitmap));
        } else if (requestCode == 111) {
            try {
                imageUri = data.getData();
                // pickMode decides the route. Mode 2 sends the photo to ShapeActivity without
                // waiting for a result. Otherwise ImagePickerActivity.autoChecked chooses between
                // automatic background removal and the eraser.
                if (pickMode == 2) {
                    Intent shapeIntent = new Intent(getApplicationContext(), ShapeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageUri", String.valueOf(imageUri));
                    bundle.putInt("SelectObjectCode", 8);
                    shapeIntent.putExtras(bundle);
                    startActivity(shapeIntent);
                } else if (ImagePickerActivity.autoChecked) {
                    new LoadImageTask().execute();
                } else {
                    startEraser(imageUri.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while opening the picked image", e);
            }
        } else if (requestCode == 4) {
            try {
                // The eraser returns its output as a URI string under orignal_uri. It is opened
                // through the content resolver and decoded into a drawable sticker; any failure is
                // only printed.
                Uri selectedImageUri = Uri.parse(data.getExtras().getString("orignal_uri"));
                InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                addStickerDrawable(Drawable.createFromStream(imageStream, selectedImageUri.toString()));
                imageStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the background of imageUri off the main thread. The cut-out becomes a sticker, or
     * goes to EraserActivity first when the manual option is checked.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Drawable> {

        LoadingHelper loadingHelper = new LoadingHelper();

        /**
         * Runs on a worker thread. If loading segmentationModel failed in onCreate, the field is
         * still null, and the remover receives it as it is.
         */
        protected Drawable doInBackground(Void... voids) {
            return BackgroundRemover.removeBackground(imageUri, PortraitMainActivity.this, segmentationModel);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show(PortraitMainActivity.this);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // The loading dialog is closed before the result is used, so it goes away even if
            // adding the sticker then throws.
            if (loadingHelper.dialog.isShowing()) {
                loadingHelper.dialog.dismiss();
            }
            try {
                // With manualChecked off, the cut-out is added at once. Otherwise it is parked in
                // pendingBitmap, which relies on the remover returning a BitmapDrawable, and the
                // eraser opens with an empty ImageUri. Any exception is only printed.
                if (!ImagePickerActivity.manualChecked) {
                    addStickerDrawable(drawable);
                } else {
                    pendingBitmap = ((BitmapDrawable) drawable).getBitmap();
                    startEraser("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tool branch resets all highlights and then highlights its own button. Save takes
        // part in neither.
        switch (v.getId()) {
            case R.id.btn_background:
                resetButtonStates();
                findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame_hover);
                Intent frameIntent = new Intent(getBaseContext(), HDPhotoFrameActivity.class);
                frameIntent.putExtra("SelectObjectCode", 8);
                // No branch of onActivityResult reads request codes 3 or 2; those results pass
                // only through super and the RESULT_OK check.
                startActivityForResult(frameIntent, 3);
                break;
            case R.id.btn_object:
                resetButtonStates();
                findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_hover);
                Intent stickerIntent = new Intent(getBaseContext(), HDStickerActivity.class);
                stickerIntent.putExtra("Apptype", 3);
                startActivityForResult(stickerIntent, 2);
                break;
            case R.id.btn_cut_off:
                resetButtonStates();
                findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off_hover);
                pickImage(1);
                break;
            case R.id.btn_shape:
                resetButtonStates();
                findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_hover);
                pickImage(2);
                break;
            case R.id.btn_text:
                resetButtonStates();
                Intent textIntent = new Intent(PortraitMainActivity.this, TextActivity.class);
                textIntent.putExtra("SelectObjectCode", 8);
                startActivityForResult(textIntent, 1);
                findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text_selected);
                break;
            case R.id.btn_save:
                stickerView.setLocked(true);
                saveImage();
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_portrait_main);

        // These category lists are static and outlive the screen. Each onCreate resets them to one
        // built-in entry with an empty cache, which drops categories loaded by an earlier editor.
        frameCategoryNames.clear();
        frameCategoryNames.add("Normal");
        frameCategoryFrames.clear();
        frameCategoryFrames.add(new ArrayList<>());
        stickerCategoryNames.clear();
        stickerCategoryNames.add("Default");
        stickerCategoryStickers.clear();
        stickerCategoryStickers.add(new ArrayList());
        try {
            // If the model fails to load, only a toast is shown; segmentationModel stays null and
            // the editor still opens.
            this.segmentationModel = new SegmentationModel(ModelAssets.assetFilePath(this, "u2netp.pt"));
        } catch (Exception e) {
            Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
        }
        this.mainLayout = findViewById(R.id.mainLayout);
        // Reassigned on each onCreate, so the static refers to the newest editor's view.
        backgroundView = findViewById(R.id.portrait_frame);
        // Mode 1 means the first picked photo is cut out. The picker starts before the toolbar
        // listeners are set.
        pickImage(1);
        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_object).setOnClickListener(this);
        findViewById(R.id.btn_cut_off).setOnClickListener(this);
        findViewById(R.id.btn_shape).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        //Sticker
        stickerView = findViewById(R.id.sticker_view);

        StickerIcon deleteIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_close), 0);
        deleteIc.setIconEvent(new DeleteIconEvent());
        StickerIcon zoomIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_scal), 3);
        zoomIc.setIconEvent(new ZoomIconEvent());
        StickerIcon flipIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_flip_horizontally), 1);
        flipIc.setIconEvent(new FlipIconEvent());
        stickerView.setIcons(Arrays.asList(deleteIc, zoomIc, flipIc));

        // The view starts unlocked and constrained. Save is the only place here that locks it.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Every callback only logs, and a click does nothing.
        stickerView.setStickerActionListener(new StickerView.StickerActionListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                Log.d(TAG, "onStickerTouchedDown");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
            }
        });
    }

    /**
     * Saves mainLayout (frame and stickers) as a JPEG, opens ShareActivity with it, shows an ad
     * and closes the editor.
     */
    protected void saveImage() {
        // The name is built from hour, minute, second, day, month and year, so two saves within
        // the same second share a name.
        String imageName = "NPF" + new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy").format(new Date()) + ".jpg";
        // The layout is laid out again at its measured size before the drawing cache is read, so
        // the capture matches the view's current size. The cache is switched off again on every
        // path that does not throw.
        this.mainLayout.setDrawingCacheEnabled(true);
        int width = this.mainLayout.getMeasuredWidth();
        int height = this.mainLayout.getMeasuredHeight();
        this.mainLayout.layout(0, 0, width, height);
        Bitmap mainLayoutCapture = this.mainLayout.getDrawingCache(true);

        // From API 29, the image goes through MediaStore into Pictures/<app name>. Older versions
        // write a file directly under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                Uri savedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // requireNonNull turns a failed insert into a NullPointerException before any
                // bytes are written. An IOException is rethrown unchecked, so this branch never
                // silently skips the share screen.
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(savedUri));
                mainLayoutCapture.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                Toast.makeText(PortraitMainActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                // ShareActivity gets a file path resolved from the new content URI, not the URI
                // itself.
                shareIntent.putExtra("ImageUri", getRealPathFromUri(savedUri));
                startActivity(shareIntent);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            String storagePath = Environment.getExternalStorageDirectory().toString();
            // The result of mkdir is ignored; when the folder already exists it simply returns
            // false.
            new File(storagePath + "/" + getString(R.string.app_name)).mkdir();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                savedFile = new File(storagePath + "/" + getString(R.string.app_name) + "/" + imageName);
            } else {
                // Without mounted storage, the file goes to app-private storage under a fixed
                // name, so each such save overwrites the previous one.
                savedFile = new File(getFilesDir(), "File_");
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
                mainLayoutCapture.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                this.mainLayout.setDrawingCacheEnabled(false);
                Toast.makeText(PortraitMainActivity.this, R.string.error_occured, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(PortraitMainActivity.this, String.format("Image save at %s/%s.", storagePath + getString(R.string.app_name), imageName), Toast.LENGTH_LONG).show();
            // The scan lets the media index see the new file, which this path wrote outside
            // MediaStore.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedFile.getAbsolutePath()}, null, null);
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
            shareIntent.putExtra("ImageUri", savedFile.getAbsolutePath());
            startActivity(shareIntent);
        }

        // Reached after either save path succeeds. The pre-API-29 failure path has already
        // returned, so a write error keeps the editor open without the ad.
        this.mainLayout.setDrawingCacheEnabled(false);
        AdsHelper.showAd(this);
        finish();
    }

    /**
     * Inflates the dialog view and builds a new Dialog on each call. The outer catch swallows any
     * exception, including one from show, so a back press here does not propagate an error.
     */
    public void showExitDialog(final Context context) {
        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null, false);
            if (exitDialog != null)
                exitDialog.dismiss();
            try {
                this.exitDialog = new Dialog(context);
                this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.exitDialog.setContentView(dialogView);
                this.exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            dialogView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    exitDialog.dismiss();
                }
            });
            this.exitDialog.show();
        } catch (Exception e) {
        }
    }
}
