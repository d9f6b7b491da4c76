/*
 * Hosts the photo-frame editing screen. It decodes the image named by the "image_uri" extra,
 * scaled down to about screen height, and shows it in a view the user can drag, pinch-scale and
 * rotate. Removable stickers sit on top of that view. Toolbar clicks launch other screens by
 * request code, and onActivityResult turns their results into stickers, either directly or after
 * background removal in DrawableLoadTask or an eraser screen. Filters render the original bitmap
 * offscreen with GPUImage and replace the displayed image. Saving captures the whole layout as a
 * JPEG, writes it through MediaStore or to external storage depending on the Android version, then
 * opens the share screen and finishes this one.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dalvaria.nature.photo.frame.Eraser.EraserActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.Sticker.ZoomIconEvent;
import com.dalvaria.nature.photo.frame.Text.TextActivity;
import com.dalvaria.nature.photo.frame.hd_frame.normal.HDPhotoFrameActivity;
import com.dalvaria.nature.photo.frame.hd_frame.stickers.HDStickerActivity;

import java.io.File;
import java.io.FileNotFoundException;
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

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import filters.FilterAdapter;
import filters.FilterFactory;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import segmentation.BackgroundRemover;
import segmentation.LoadingHelper;
import segmentation.ModelAssets;
import segmentation.SegmentationModel;

import sticker.DeleteIconEvent;
import sticker.DrawableSticker;
import sticker.FlipIconEvent;
import sticker.Sticker;
import sticker.StickerIcon;

public class NormalMainActivity extends Activity implements View.OnClickListener {

    private static final String logTag = NormalMainActivity.class.getSimpleName();
    /**
     * Static hand-off slot: DrawableLoadTask stores the cut-out bitmap here just before it starts
     * EraserActivity with an empty "ImageUri", so that screen can pick up the bitmap without it
     * travelling in the Intent.
     */
    public static Bitmap sourceBitmap;
    /**
     * The 720 default is only a starting value; onCreate overwrites it with the screen height
     * before the first decode, so decodeScaledBitmap always uses the screen height.
     */
    private static int maxDecodeSize = 720;
    public static ImageView backgroundView;
    public Dialog exitDialog;
    public SegmentationModel segmentationModel;
    /**
     * Static so that the static addStickerFromDrawable can reach it; it is null until onCreate has
     * assigned it.
     */
    private static StickerView stickerView;

    private int screenWidth;

    private int screenHeight;

    private RelativeLayout mainLayout;
    /**
     * The unfiltered decoded image. Filters always read from this bitmap, and the flip button
     * replaces it with a mirrored copy.
     */
    private Bitmap originalBitmap;
    /**
     * Holds the output of the last filter render; it stays null until applyFilter has run once.
     */
    private Bitmap filteredBitmap;

    private Point screenSize;

    private Display display;

    /**
     * The filter currently in effect. It starts as the plain GPUImageFilter created in onCreate,
     * and applyFilter compares new filters against it by class.
     */
    private GPUImageFilter currentEffect;
    private ImageView mainImageView;
    private Uri imageUri;
    public File savedFile = null;
    /**
     * Long-lived renderer whose flip flags are copied into every offscreen render;
     * renderWithEffect also keeps its filter and bitmap in step with the latest render.
     */
    private GPUImageRenderer effectRenderer;

    private int lastRequestCode = 0;
    /**
     * Decides what a picked image (request 111) is used for: true sends it to background removal
     * or the eraser, false sends it to ShapeActivity. btn_cut_off and btn_shape set it.
     */
    private boolean isObjectCutMode = true;

    /**
     * Static category tables; onCreate resets each one to a single entry, so index 0 is the only
     * category this screen defines and selectedCategoryIndex starts there.
     */
    public static List<List<Frames>> categoryItemLists = new ArrayList();
    public static List<String> categoryTitles = new ArrayList();
    public static List<List> categoryExtraLists = new ArrayList();
    public static List<String> categoryTags = new ArrayList();
    public static int selectedCategoryIndex = 0;

    /**
     * OnItemClickListener for the filter gallery
     */
    AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
            // The gallery position is passed straight to FilterFactory, so the adapter order and
            // the factory numbering must match.
            GPUImageFilter f = FilterFactory.createFilter(NormalMainActivity.this, position);
            applyFilter(f);
        }
    };

    /**
     * Applies the given filter to the displayed image when it differs from the current one
     */
    private void applyFilter(GPUImageFilter filter) {
        // The filter is re-rendered only when no filter is set yet, or the new filter has a
        // different class. Tapping a filter of the same class again does nothing, and a null
        // filter is ignored once one is set.
        if (currentEffect == null
                || (filter != null && !currentEffect.getClass().equals(filter.getClass()))) {
            currentEffect = filter;
            // Always renders from originalBitmap, never from the previous filtered output, so
            // filters replace each other rather than stacking.
            filteredBitmap = renderWithEffect(originalBitmap);
            mainImageView.setImageBitmap(filteredBitmap);
        }
    }

    public Bitmap renderWithEffect(Bitmap bitmap) {
        // Builds a throwaway renderer for this render so the offscreen pass does not disturb
        // effectRenderer's state. The flip flags are copied from effectRenderer so the output
        // keeps the same orientation.
        GPUImageRenderer filterRenderer = new GPUImageRenderer(currentEffect);
        filterRenderer.setRotation(Rotation.NORMAL, effectRenderer.isFlippedHorizontally(), effectRenderer.isFlippedVertically());
        // The pixel buffer is sized to the source bitmap, so the result has exactly the input's
        // dimensions. It is destroyed once the pixels have been read back.
        PixelBuffer pixelBuffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        pixelBuffer.setRenderer(filterRenderer);
        filterRenderer.setImageBitmap(bitmap, false);
        Bitmap processedBitmap = pixelBuffer.getBitmap();
        pixelBuffer.destroy();
        // After the render, effectRenderer is updated to the same filter and bitmap so later
        // renders copy flip flags from a renderer that matches what is displayed.
        effectRenderer.setFilter(currentEffect);
        effectRenderer.setImageBitmap(bitmap, false);
        return processedBitmap;
    }

    /**
     * Returns every toolbar button to its normal background and hides the filter gallery and the
     * flip button. Each tool click calls this first and then highlights only its own button.
     */
    private void resetButtonStates() {
        findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_normal);
        findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame);
        findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_normal);
        findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off);
        findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text);
        findViewById(R.id.btn_filter).setBackgroundResource(R.drawable.btn_filter);
        findViewById(R.id.filterGallery).setVisibility(View.GONE);
        findViewById(R.id.btn_flip).setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_normal);

        // The category lists are static and outlive this activity, so they are cleared first;
        // otherwise reopening the screen would add a second "Normal" entry.
        categoryItemLists.clear();
        categoryItemLists.add(new ArrayList());
        categoryTitles.clear();
        categoryTitles.add("Normal");
        categoryExtraLists.clear();
        categoryExtraLists.add(new ArrayList());
        categoryTags.clear();
        categoryTags.add("Default");
        try {
            // If the model asset fails to load, the exception is swallowed and segmentationModel
            // stays null. That null is what DrawableLoadTask later hands to BackgroundRemover.
            segmentationModel = new SegmentationModel(ModelAssets.assetFilePath(this, "u2netp.pt"));
        } catch (Exception ignored) {
        }

        display = ((WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        // Must run before decodeScaledBitmap below, because that method reads maxDecodeSize to
        // choose its sample size.
        maxDecodeSize = screenHeight;
        mainLayout = findViewById(R.id.mainLayout);
        backgroundView = findViewById(R.id.backgroundImage);
        findViewById(R.id.backgroundImage).setEnabled(false);

        // Expects a URI string in the "image_uri" extra. Uri.parse is called on it directly, so a
        // missing extra fails here.
        Uri sourceUri = Uri.parse(getIntent().getStringExtra("image_uri"));
        try {
            originalBitmap = decodeScaledBitmap(sourceUri);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the caller receives result code 1234 and this screen finishes.
            setResult(1234, new Intent());
            finish();
        }
        mainImageView = findViewById(R.id.mainImgview);
        mainImageView.setImageBitmap(originalBitmap);
        // The main image responds only to MatrixTouchListener gestures; taps are not routed
        // anywhere else.
        mainImageView.setOnTouchListener(new MatrixTouchListener());
        findViewById(R.id.btn_cut_off).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_object).setOnClickListener(this);
        findViewById(R.id.btn_flip).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_shape).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        Gallery gallery = findViewById(R.id.filterGallery);
        gallery.setAdapter(new FilterAdapter(this));
        gallery.setOnItemClickListener(filterItemClickListener);
        try {

            currentEffect = new GPUImageFilter();

            effectRenderer = new GPUImageRenderer(currentEffect);

        } catch (Exception ignored) {
        }
        final CardView topArrowCard = findViewById(R.id.top_arrow_card);
        final CardView bottomArrowCard = findViewById(R.id.bottom_arrow_card);
        final ScrollView scrollView = findViewById(R.id.scrollViewBtn);
        // The two arrow cards act as a pair: tapping one jumps the toolbar scroll view to the
        // opposite end and swaps which arrow is visible.
        bottomArrowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomArrowCard.setVisibility(View.GONE);
                topArrowCard.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
        topArrowCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomArrowCard.setVisibility(View.VISIBLE);
                topArrowCard.setVisibility(View.GONE);
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });
        // Keeps the arrows in step with manual scrolling. At the bottom only the up arrow shows,
        // and at the top only the down arrow shows.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!scrollView.canScrollVertically(1)) { // reached the bottom
                    bottomArrowCard.setVisibility(View.GONE);
                    topArrowCard.setVisibility(View.VISIBLE);
                }
                if (!scrollView.canScrollVertically(-1)) { // reached the top
                    bottomArrowCard.setVisibility(View.VISIBLE);
                    topArrowCard.setVisibility(View.GONE);
                }
            }
        });
        stickerView = findViewById(R.id.sticker_view);

        Drawable deleteDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);
        StickerIcon deleteIcon = new StickerIcon(deleteDrawable, 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        Drawable zoomDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp);
        StickerIcon zoomIcon = new StickerIcon(zoomDrawable, 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);
        StickerIcon flipIcon = new StickerIcon(flipDrawable, 1);
        flipIcon.setIconEvent(new FlipIconEvent());
        // Attaches delete, zoom and flip handles to each sticker; the second StickerIcon argument
        // is passed through as given.
        stickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));
        stickerView.setLocked(false);
        // Stickers start unlocked so they can be edited; btn_save locks them before the layout is
        // captured.
        stickerView.setConstrained(true);
        stickerView.setStickerActionListener(new StickerView.StickerActionListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerAdded");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerFlipped");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerDragFinished");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerDeleted");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerZoomFinished");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d(logTag, "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d(logTag, "onStickerTouchedDown");
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }
        });
    }


    /**
     * Decode and sample down a bitmap from a content uri so that its longer side fits the maximum decode size.
     *
     * @param fileUri the file to read the bitmap from
     * @return the decoded bitmap, or null if the stream could not be opened or the image size could not be read
     */
    private Bitmap decodeScaledBitmap(Uri fileUri) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options optsDecode = new BitmapFactory.Options();
        // The first pass decodes bounds only, so outWidth and outHeight are filled in without
        // allocating pixels. The stream is then closed and reopened for the real decode.
        optsDecode.inJustDecodeBounds = true;
        optsDecode.inDither = true;
        optsDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream inputStream = getContentResolver().openInputStream(fileUri);
        if (inputStream == null) {
            return null;
        }
        Bitmap tmp = BitmapFactory.decodeStream(inputStream, null, optsDecode);
        inputStream.close();

        final int originalWidth = optsDecode.outWidth;
        final int originalHeight = optsDecode.outHeight;
        // BitmapFactory reports -1 dimensions when it cannot read the header; in that case null is
        // returned instead of a bitmap.
        boolean sizeKnown = originalWidth != -1 && originalHeight != -1;
        if (!sizeKnown) {
            return null;
        }

        double sampleSizeValue;

        int longerSide;
        longerSide = (originalWidth > originalHeight) ? originalWidth : originalHeight;
        if (longerSide > maxDecodeSize) {
            // Both values are ints, so the division truncates. For example, with a 4000 px longer
            // side and a 1280 px screen height, 4000 / 1280 gives 3, which computeSampleSize turns
            // into 2.
            sampleSizeValue = longerSide / maxDecodeSize;
        } else {
            sampleSizeValue = 1;
        }

        optsDecode = new BitmapFactory.Options();
        // The second pass decodes real pixels, downsampled by a power-of-two factor from
        // computeSampleSize.
        optsDecode.inSampleSize = computeSampleSize(sampleSizeValue);
        optsDecode.inDither = true;
        optsDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        inputStream = getContentResolver().openInputStream(fileUri);
        if (inputStream == null) {
            return null;
        }
        tmp = BitmapFactory.decodeStream(inputStream, null, optsDecode);
        inputStream.close();
        return tmp;
    }

    private String getRealPathFromUri(Uri contentUri) {
        String result;
        // Reads the DATA column of the first row as a filesystem path. If the resolver returns no
        // cursor, it falls back to the URI's own path component.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Converts the raw ratio into a power-of-two inSampleSize by flooring it and keeping only its
     * highest set bit. For example, 3.0 becomes 2, 5.0 becomes 4 and 8.0 stays 8. A ratio below 1
     * floors to 0 and is clamped to 1, so the result is never 0.
     */
    private static int computeSampleSize(double sampleSizeValue) {

        int n = (int) Math.floor(sampleSizeValue);

        n = Integer.highestOneBit(n);

        if (n == 0)
            n = 1;

        return n;
    }

    /**
     * Turns finger gestures into an image matrix on the touched view. touchMode is 0 when idle, 1
     * when dragging with one finger, and 2 when pinching or rotating with two. Each gesture
     * snapshots the current matrix in savedMatrix when it starts, and every move rebuilds
     * touchMatrix from that snapshot plus the total change so far, so small errors do not
     * accumulate.
     */
    class MatrixTouchListener implements View.OnTouchListener {
        float downX;
        float downY;
        float moveX;
        float moveY;
        private float startRotation;

        ImageView touchedView;

        int touchMode = 0;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float oldSpacing = 1f;

        /**
         * Midpoint of the first two pointers; two-finger scaling is anchored here.
         */
        private void computeMidPoint(PointF point, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0; the rotation applied is the
         * difference from the angle captured at ACTION_POINTER_DOWN.
         */
        private float computeRotation(MotionEvent event) {
            double delta_x = (event.getX(0) - event.getX(1));
            double delta_y = (event.getY(0) - event.getY(1));
            double radians = Math.atan2(delta_y, delta_x);
            return (float) Math.toDegrees(radians);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast assumes the listener is only attached to ImageViews, as it is to
            // mainImageView in onCreate.
            touchedView = (ImageView) v;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // when first finger is down
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(touchMatrix);
                    startPoint.set(event.getX(), event.getY());
                    downX = event.getX();
                    downY = event.getY();
                    touchMode = 1;
                    break;
                // when second finger is down
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The start angle, start spacing, midpoint and matrix snapshot are all
                    // captured together, so the moves that follow measure from the same two-finger
                    // starting pose.
                    startRotation = computeRotation(event);
                    oldSpacing = computeSpacing(event);
                    savedMatrix.set(touchMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                    break;
                // when a non-primary finger is lifted
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting either finger ends the gesture. The remaining finger will not drag
                    // until a fresh ACTION_DOWN, which avoids a jump from the changed pointer
                    // position.
                    touchMode = 0;
                    break;
                // when the last finger is lifted
                case MotionEvent.ACTION_UP:
                    touchMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:

                    moveX = event.getX();
                    moveY = event.getY();

                    if (Math.abs(Math.abs(downX) - Math.abs(moveX)) > 10
                            || Math.abs(Math.abs(downY) - Math.abs(moveY)) > 10) {
                    }

                    // One finger moves the image; two fingers scale and rotate it
                    if (touchMode == 1) {
                        // The translation is always measured from the first touch point. For
                        // example, touching at (100, 100) and moving to (130, 90) shifts the
                        // snapshot by (30, -10).
                        touchMatrix.set(savedMatrix);
                        touchMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2) {
                        float spacing = computeSpacing(event);
                        float rotation = computeRotation(event) - startRotation;

                        touchMatrix.set(savedMatrix);
                        // Scaling is skipped when the fingers are within 10 px of each other,
                        // which keeps the ratio away from tiny spacings. For example, a spacing
                        // that grows from 200 to 300 gives a scale of 1.5 around the midpoint.
                        if (spacing > 10f) {
                            float scale = spacing / oldSpacing;
                            touchMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        // Rotation pivots on the view's centre rather than the finger midpoint,
                        // and is applied after scaling.
                        touchMatrix.postRotate(rotation, touchedView.getMeasuredWidth() / 2,
                                touchedView.getMeasuredHeight() / 2);
                    }
                    break;
            }

            // Runs for every event, including ACTION_UP. Returning true keeps the view receiving
            // the rest of the gesture.
            touchedView.setImageMatrix(touchMatrix);
            return true;
        }

        private float computeSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
    }

    /**
     * Shared by MatrixTouchListener: savedMatrix holds the pose at the start of the gesture, and
     * touchMatrix is the one shown on the view.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix touchMatrix = new Matrix();

    /**
     * Static entry point for adding a sticker from elsewhere; it relies on onCreate having already
     * set stickerView.
     */
    public static void addStickerFromDrawable(Drawable drawable) {
        stickerView.addSticker(new DrawableSticker(drawable));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled result from any screen is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Request 111 is the gallery picker started by either btn_cut_off or btn_shape, and
            // isObjectCutMode records which of the two opened it.
            if (requestCode == 111) {
                try {
                    imageUri = data.getData();
                    if (isObjectCutMode) {
                        // With automatic mode on, background removal runs off the UI thread in
                        // DrawableLoadTask. Otherwise the raw pick goes to EraserActivity, whose
                        // result returns as request 4.
                        if(ImagePickerActivity.autoChecked){
                            new DrawableLoadTask().execute(new Void[0]);
                        }
                        else{
                            final Intent intent = new Intent(this, EraserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ImageUri", imageUri.toString());
                            bundle.putString("OrignalImageUri", imageUri.toString());
                            bundle.putInt("isEditType", 1);
                            bundle.putInt("SelectObjectCode", 4);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 4);
                        }
                    } else {
                        Intent shapeIntent = new Intent(getApplicationContext(), ShapeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageUri", imageUri.toString());
                        bundle.putInt("SelectObjectCode", 7);
                        shapeIntent.putExtras(bundle);
                        startActivity(shapeIntent);
                    }
                } catch (Exception e) {
                    Log.e(logTag, "Error while creating temp file", e);
                }

            } else if (requestCode == 112) {
                // TextActivity returns the rendered text as encoded image bytes under "result";
                // they are decoded and added as a sticker.
                byte[] b = data.getExtras().getByteArray("result");
                Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                NormalMainActivity.addStickerFromDrawable(new BitmapDrawable(bmp));
            } else if (requestCode == 123) {
                // Request 123 sends the picked image to EraserActivity with object code 7; its
                // result also comes back as request 4.
                if (resultCode == RESULT_OK && data.getData() != null) {
                    final Intent intent = new Intent(this, EraserActivity.class);
                    imageUri = data.getData();
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageUri", imageUri.toString());
                    bundle.putString("OrignalImageUri", imageUri.toString());
                    bundle.putInt("isEditType", 1);
                    bundle.putInt("SelectObjectCode", 7);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error_occured, Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 4) {
                try {
                    // The eraser screen returns its output location under "orignal_uri". The
                    // stream is turned into a drawable and added as a sticker, and a missing file
                    // is silently skipped.
                    Uri imageUri = Uri.parse(data.getExtras().getString("orignal_uri"));
                    try {
                        InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        NormalMainActivity.addStickerFromDrawable(Drawable.createFromStream(imageStream, imageUri.toString()));
                        imageStream.close();
                    } catch (FileNotFoundException e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not leave immediately; it opens the confirmation dialog, and only its yes
        // button finishes the screen.
        showExitDialog(this);
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_object:
                resetButtonStates();
                findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_hover);
                intent = new Intent(getBaseContext(),
                        HDStickerActivity.class);
                intent.putExtra("Apptype", 1);
                // The sticker picker starts with request code 12 and Apptype 1.
                startActivityForResult(intent, 12);
                break;

            case R.id.btn_text:
                resetButtonStates();
                intent = new Intent(this, TextActivity.class);
                intent.putExtra("SelectObjectCode", 7);
                // The text result returns as request 112, where its bytes become a sticker.
                startActivityForResult(intent, 112);
                findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text_selected);
                break;

            case R.id.btn_background:
                resetButtonStates();
                findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame_hover);
                // The flip button becomes visible only while the background tool is active;
                // resetButtonStates hides it again.
                findViewById(R.id.btn_flip).setVisibility(View.VISIBLE);
                intent = new Intent(getBaseContext(),
                        HDPhotoFrameActivity.class);
                intent.putExtra("SelectObjectCode", 7);
                startActivityForResult(intent, 3);
                break;

            case R.id.btn_save:
                // Stickers are locked before the layout is captured.
                stickerView.setLocked(true);
                saveImage();
                break;

            case R.id.btn_cut_off:
                resetButtonStates();
                findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off_hover);
                Intent pickerIntent = new Intent(Intent.ACTION_PICK);
                pickerIntent.setType("image/*");
                startActivityForResult(pickerIntent, 111);
                // The mode flag is set here and read when the picker result arrives as request
                // 111.
                isObjectCutMode = true;
                break;

            case R.id.btn_filter:
                resetButtonStates();
                findViewById(R.id.btn_filter).setBackgroundResource(R.drawable.btn_filter_hover);
                findViewById(R.id.filterGallery).setVisibility(View.VISIBLE);
                break;

            case R.id.btn_flip:
                try {
                    Matrix matrix = new Matrix();
                    // Scaling x by -1 mirrors the image horizontally. A new bitmap replaces
                    // originalBitmap, so later filters start from the mirrored image.
                    matrix.postScale(-1.0f, 1.0f);
                    originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
                            originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                    mainImageView.setImageBitmap(originalBitmap);
                } catch (Exception ignored) {
                }
                break;
            case R.id.btn_shape:
                resetButtonStates();
                Intent pickerIntent1 = new Intent(Intent.ACTION_PICK);
                pickerIntent1.setType("image/*");
                startActivityForResult(pickerIntent1, 111);
                // Same picker and request code as btn_cut_off; only this false flag routes the
                // result to ShapeActivity.
                isObjectCutMode = false;
                findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_hover);
                break;
        }
    }

    /**
     * Saves what is on screen by capturing mainLayout's drawing cache, so the image, stickers and
     * frame are flattened exactly as laid out. Whichever branch succeeds, it then opens
     * ShareActivity, disables the cache, shows an ad and finishes the screen.
     */
    protected void saveImage() {
        @SuppressLint("SimpleDateFormat")
        String fileName = "NPF" + new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy")
                .format(new Date()) + ".jpg";
        mainLayout.setDrawingCacheEnabled(true);
        int measuredWidth = mainLayout.getMeasuredWidth();
        int measuredHeight = mainLayout.getMeasuredHeight();
        // The layout is laid out again at its measured size so the drawing cache covers the full
        // layout area.
        mainLayout.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap bmap = mainLayout.getDrawingCache(true);
        // From Android 10 onward the image goes through MediaStore into Pictures/<app name>, with
        // no direct file path needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // The inserted row's URI must be non-null before a stream is opened; the JPEG is
                // written at quality 100.
                OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                fos.close();
                Toast.makeText(this, "Image Saved", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                // ShareActivity receives a filesystem path, resolved from the new MediaStore row's
                // DATA column.
                intent.putExtra("ImageUri", getRealPathFromUri(Objects.requireNonNull(imageUri)));
                startActivity(intent);
            } catch (IOException e) {
                // On this branch an I/O failure is rethrown unchecked, whereas the older-device
                // branch shows a toast and returns.
                throw new RuntimeException(e);
            }
        } else {
            String path = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(path + "/" + getString(R.string.app_name));
            myDir.mkdir();

            // Save file
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // An empty file is created and closed first; the real write below reopens and
                // overwrites it.
                savedFile = new File(path + "/" + getString(R.string.app_name) + "/" + fileName);
                try {
                    new FileOutputStream(savedFile).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Without mounted external storage, the image goes to a fixed name in app-private
                // storage, so each save there replaces the previous one.
                savedFile = new File(getFilesDir(), "File_");
            }

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(savedFile);
                bmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                mainLayout.setDrawingCacheEnabled(false);
                Toast.makeText(NormalMainActivity.this, R.string.error_occured, Toast.LENGTH_LONG).show();
                // On a write failure the screen stays open: the cache is switched off and the
                // method returns before the share, ad and finish steps.
                return;
            }

            Toast.makeText(NormalMainActivity.this,
                    String.format("Image save at %s/%s.", path + getString(R.string.app_name), fileName),
                    Toast.LENGTH_LONG).show();
            try {
                // Asks the media scanner to index the new file so other apps can see it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(),
                        new String[]{savedFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (Exception ex) {
                Log.i("inCathc Block", "Hello welcome in catch blocke");
                System.out.println("error is==" + ex);
            }
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            intent.putExtra("ImageUri", savedFile.getAbsolutePath());
            startActivity(intent);
        }
        mainLayout.setDrawingCacheEnabled(false);
        AdsHelper.showAd(this);
        NormalMainActivity.this.finish();
    }

    public void showExitDialog(Context context) {
        try {

            View view = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null, false);

            // Any dialog left from an earlier back press is dismissed before a new one replaces it
            // in the field.
            if (exitDialog != null) {
                exitDialog.dismiss();
            }
            try {
                exitDialog = new Dialog(context);
                // hide the dialog title
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(view);
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons close over the field, not a local, so they act on whichever
                    // dialog was built last.
                    exitDialog.dismiss();
                }
            });
            view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit logic
                    NormalMainActivity.this.finish();
                    // The screen finishes first, then the dialog is dismissed.
                    exitDialog.dismiss();
                }
            });

            exitDialog.show();
        } catch (Exception e) {
        }

    }
    @Override
    protected void onDestroy() {
        try {
            // filteredBitmap is still null if no filter was ever applied. The catch absorbs that
            // case after originalBitmap has already been recycled.
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            if (!filteredBitmap.isRecycled()) {
                filteredBitmap.recycle();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    /**
     * Runs background removal off the UI thread. onPreExecute shows a loading dialog,
     * doInBackground produces the cut-out drawable, and onPostExecute dismisses the dialog. It
     * reads the outer imageUri and segmentationModel at run time.
     */
    public  class DrawableLoadTask extends AsyncTask {
        LoadingHelper loadingDialogHelper = new LoadingHelper();

        protected Drawable loadDrawable(Void... voids) {
            // Runs on the background thread. The resulting drawable is either posted to the UI
            // thread as a sticker or handed to the eraser screen, depending on
            // ImagePickerActivity.manualChecked.
            Drawable cutout = BackgroundRemover.removeBackground(imageUri, NormalMainActivity.this, segmentationModel);
            try {
                if (!ImagePickerActivity.manualChecked) {
                    // Adding a sticker touches views, so it is posted to the UI thread instead of
                    // being done on the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addStickerFromDrawable(cutout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The cast assumes BackgroundRemover returns a BitmapDrawable. The bitmap goes
                    // through the static sourceBitmap because "ImageUri" is sent empty; the
                    // eraser's result returns as request 4.
                    sourceBitmap = ((BitmapDrawable) cutout).getBitmap();
                    Intent intent = new Intent(NormalMainActivity.this, EraserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageUri", "");
                    bundle.putString("OrignalImageUri", imageUri.toString());
                    bundle.putInt("isEditType", 1);
                    bundle.putInt("SelectObjectCode", 4);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 4);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return cutout;
        }

        protected void onLoadFinished(Drawable drawable) {
            // Delegates to the base onPostExecute, then closes the loading dialog only if it is
            // still showing.
            super.onPostExecute(drawable);
            if (loadingDialogHelper.dialog.isShowing()) {
                loadingDialogHelper.dialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The untyped AsyncTask hands its arguments over as Object[]; they are cast to Void[],
            // and the caller passes an empty Void array.
            return this.loadDrawable((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onLoadFinished((Drawable) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the background work starts, and
            // onLoadFinished is where it is closed.
            this.loadingDialogHelper.show(NormalMainActivity.this);
        }
    }
}
