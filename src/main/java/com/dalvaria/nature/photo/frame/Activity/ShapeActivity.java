/*
 * Loads an image from a URI extra at reduced size and shows it in a preview that the user can
 * rotate or flip. On done, it captures the square main layout as a bitmap and, in an AsyncTask,
 * cuts the shape bitmap out of that capture. The result goes as a drawable to one of three editor
 * screens, chosen by the "SelectObjectCode" extra. Bitmaps, layouts and the preview are held in
 * public static fields, and baseBitmap is first the loaded image and later the capture.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

import common.EffectAdapter;
import common.ShapeAdapter;

import ads.AdsHelper;

/**
 * Masks the chosen image with a shape bitmap. PorterDuff lets you easily mask bitmaps to give them
 * clipped, non-rectangular shapes; here the mask is another bitmap which contains an alpha channel,
 * not a solid shape.
 * <p>
 * Masking bitmaps involves porter duff xfermodes and alpha channel image.
 */
public class ShapeActivity extends Activity implements View.OnClickListener {
    static {
        // Runs once when the class loads, letting vector drawables be loaded from resources
        // through the compat layer.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Read in deliverResult: 7 and 8 pick two destination screens, and any other value picks
     * AdvanceMainActivity.
     */
    int selectCode;
    /**
     * Longest side, in pixels, above which loadBitmap samples the image down.
     */
    private static int maxDimension = 720;
    private Point screenSize;
    int screenWidth;
    int screenHeight;
    private Display display;
    private AppCompatImageButton backButton;
    private AppCompatImageButton doneButton;

    public static RelativeLayout mainLayout;
    public static RelativeLayout frameLayout;
    private AppCompatImageButton shapeButton;
    private AppCompatImageButton effectButton;
    RecyclerView effectRecycler;
    RecyclerView shapeRecycler;

    private AppCompatImageButton rotate90Button;
    private AppCompatImageButton flipLeftButton;

    private AppCompatImageButton flipRightButton;

    /**
     * Restores both tool buttons to their idle backgrounds and hides both pickers; callers then
     * highlight the one they show.
     */
    private void resetButtonStates() {
        effectButton.setBackgroundResource(R.drawable.btn_effect);
        shapeButton.setBackgroundResource(R.drawable.btn_shape1);
        effectRecycler.setVisibility(View.GONE);
        shapeRecycler.setVisibility(View.GONE);
    }


    /**
     * Decodes twice, opening the URI each time, because the bounds-only pass consumes the stream.
     * The first pass reads only the width and height; the second decodes pixels with the computed
     * sample size. It returns null if either stream can't be opened or the bounds come back as -1.
     */
    private Bitmap loadBitmap(Uri imageUri) throws IOException {

        final InputStream imageStream = getContentResolver().openInputStream(imageUri);
        if (imageStream == null) {
            return null;
        }

        final BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        decode.inDither = true;
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(imageStream, null, decode);
        imageStream.close();

        // Bitmap dimensions
        final int w = decode.outWidth;
        final int h = decode.outHeight;
        if (w == -1 || h == -1) {
            return null;
        }
        // max is the longer side. For example, a 3000×2000 image gives 3000, and 3000 / 720 in
        // integer division gives a prescale of 4.
        final int max = (w > h ? w : h);

        // The bitmap is larger than expected, downscale it
        double prescale = 1.0;
        if (max > maxDimension) {
            prescale = max / ShapeActivity.maxDimension;
        }

        // Pre-scale the image to save memory
        final BitmapFactory.Options sample = new BitmapFactory.Options();
        // The sample size makes the decoder keep one pixel in that many along each side; for a
        // prescale of 4, the 3000×2000 image decodes at about 750×500.
        sample.inSampleSize = calculateSampleSize(prescale);
        sample.inDither = true;
        sample.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final InputStream sampleStream = getContentResolver().openInputStream(imageUri);
        if (sampleStream == null) {
            return null;
        }
        final Bitmap bitmap = BitmapFactory.decodeStream(sampleStream, null, sample);
        sampleStream.close();

        return bitmap;
    }

    /**
     * Rounds the prescale down to a power of two and never returns less than 1. For example, 3.0
     * gives 2, 4.0 gives 4, and 0.5 floors to 0, which becomes 1.
     */
    private static int calculateSampleSize(double prescale) {
        int floor = (int) Math.floor(prescale);
        int sampleSize = Integer.highestOneBit(floor);
        sampleSize = (sampleSize == 0 ? 1 : sampleSize);
        return sampleSize;
    }

    /**
     * baseBitmap starts as the loaded image and is replaced by the layout capture on done.
     * workingBitmap is the copy that transforms build on, and shapeBitmap is the mask image.
     */
    public static Bitmap baseBitmap;
    public static Bitmap workingBitmap;
    public static Bitmap shapeBitmap;

    public static TouchImageView imagePreview;

    /**
     * Builds a matrix from pos: 1 and 2 tilt by −5° and +5°, 3 turns 90°, 4 mirrors left to right
     * and 5 mirrors top to bottom. Any other value leaves an identity matrix. Each call transforms
     * the current workingBitmap, so steps accumulate, and an exception leaves both the bitmap and
     * the preview unchanged.
     */
    private void applyTransform(int pos) {
        try {
            Matrix matrix = new Matrix();
            if (pos == 1) {
                matrix.preRotate(-5.0F);
            } else if (pos == 2) {
                matrix.postRotate(5.0F);
            } else if (pos == 3) {
                matrix.postRotate(90.0F);
            } else if (pos == 4) {
                matrix.preScale(-1.0F, 1.0F);
            } else if (pos == 5) {
                matrix.preScale(1.0F, -1.0F);
            }
            // Filtering is on, so rotated pixels are smoothed, and the output grows to hold the
            // rotated bounds.
            workingBitmap = Bitmap.createBitmap(workingBitmap, 0, 0, workingBitmap.getWidth(), workingBitmap.getHeight(), matrix, true);

            imagePreview.setImageBitmap(workingBitmap);
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View view) {

        // Rotate and both flips first close any open picker, then transform the preview.
        switch (view.getId()) {
            case R.id.btn_shape:
                resetButtonStates();
                shapeButton.setBackgroundResource(R.drawable.btn_shape1_hover);
                shapeRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_effect:
                resetButtonStates();
                effectButton.setBackgroundResource(R.drawable.btn_effect_hover);
                effectRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_rotate_90:
                resetButtonStates();
                applyTransform(3);
                break;
            case R.id.btn_flip_left:
                resetButtonStates();
                applyTransform(4);
                break;
            case R.id.btn_flip_right:
                resetButtonStates();
                applyTransform(5);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_shape);

        // Adds a 50dp-high banner ad to banner_container and starts loading it.
        adView = new AdView(this, getString(R.string.FB_BANNER_WELCOME), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton = findViewById(R.id.btn_done);
        // Done captures the layout, fits the mask to it and starts the masking task.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The frame layer is hidden before the capture below.
                findViewById(R.id.frame_layout).setVisibility(View.GONE);
                mainLayout.setDrawingCacheEnabled(true);

                int width = mainLayout.getMeasuredWidth();
                int height = mainLayout.getMeasuredHeight();
                // Lays the layout out at its measured size so the drawing cache matches the
                // screenWidth square set later in onCreate.
                mainLayout.layout(0, 0, width, height);
                baseBitmap = mainLayout.getDrawingCache(true);
                // extractThumbnail center-crops and scales the mask to screenWidth × screenWidth,
                // the size of the capture, so both line up when drawn at the origin.
                shapeBitmap = ThumbnailUtils.extractThumbnail(shapeBitmap, screenWidth, screenWidth);
                // The array becomes the task's params, of which createMaskedBitmap reads only the
                // first element.
                new MaskingTask().execute(new Bitmap[]{shapeBitmap});
            }
        });
        mainLayout = findViewById(R.id.mainLayout);
        frameLayout = findViewById(R.id.frame_layout);
        effectButton = findViewById(R.id.btn_effect);
        shapeButton = findViewById(R.id.btn_shape);
        rotate90Button = findViewById(R.id.btn_rotate_90);
        rotate90Button.setOnClickListener(this);
        flipLeftButton = findViewById(R.id.btn_flip_left);
        flipLeftButton.setOnClickListener(this);
        flipRightButton = findViewById(R.id.btn_flip_right);
        flipRightButton.setOnClickListener(this);
        shapeRecycler = findViewById(R.id.shape_recycler);
        ShapeAdapter shapeRecyclerAdapter = new ShapeAdapter(this);
        shapeRecycler.setAdapter(shapeRecyclerAdapter);
        shapeRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        effectRecycler = findViewById(R.id.effect_recycler);
        EffectAdapter effectRecyclerAdapter = new EffectAdapter(this);
        effectRecycler.setAdapter(effectRecyclerAdapter);
        effectRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        findViewById(R.id.btn_shape).setOnClickListener(this);
        findViewById(R.id.btn_effect).setOnClickListener(this);

        display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        // mainLayout is a screenWidth by screenWidth square.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        // Centered in its parent, so the square sits in the middle of the screen.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainLayout.setLayoutParams(layoutParams);

        //get intent data
        Intent intent = getIntent();
        // Expects extras with "ImageUri" (a URI string) and "SelectObjectCode" (an int).
        Bundle b = intent.getExtras();
        String imagePath = b.getString("ImageUri");
        selectCode = b.getInt("SelectObjectCode");
        try {
            baseBitmap = loadBitmap(Uri.parse(imagePath));
        } catch (IOException e) {
            e.printStackTrace();
            baseBitmap = null;
        }
        // An image that can't be opened or decoded closes the screen.
        if (baseBitmap == null) {
            finish();
            return;
        }

        // A mutable copy, so the rotate and flip steps never change baseBitmap itself.
        workingBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
        imagePreview = findViewById(R.id.image);
        imagePreview.setImageBitmap(baseBitmap);
        // Uses the shape_1 resource as the mask until the field is replaced.
        shapeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_1);
    }

    private AdView adView;

    /**
     * Raw AsyncTask: the work runs in doInBackground, while the dialog and the result delivery run
     * on the main thread.
     */
    public class MaskingTask extends AsyncTask {
        private ProgressDialog progressDialog;

        /**
         * Masks the source bitmap using a porter duff xfermode and the given alpha channel image.
         */
        protected Bitmap createMaskedBitmap(Bitmap... masks) {
            // The output takes the mask's size, so parts of baseBitmap beyond the mask's bounds
            // are dropped.
            Bitmap maskedBitmap = Bitmap.createBitmap(masks[0].getWidth(), masks[0].getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // PorterDuff mask in action here
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            // With DST_OUT, each pixel keeps the image's alpha times one minus the mask's alpha.
            // An opaque mask pixel erases the image, a transparent one keeps it, and mask alpha
            // 0.25 keeps 75% of that pixel's alpha.
            paint.setXfermode(xfermode);

            // first bitmap in is the one we want to mask
            canvas.drawBitmap(baseBitmap, 0.0F, 0.0F, null);
            // second bitmap in is the mask itself
            canvas.drawBitmap(masks[0], 0.0F, 0.0F, paint);

            // once done drawing, remove the xfermode from the paint
            paint.setXfermode(null);
            // The caller gets a bitmap where the mask's transparent areas show the image and
            // everything else is clear.
            return maskedBitmap;
        }


        /**
         * Cancels the dialog, wraps the bitmap in a drawable using this screen's resources, and
         * passes it to the screen chosen by selectCode. It then shows an ad and closes. An
         * exception is printed and the screen stays open.
         */
        protected void deliverResult(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (progressDialog.isShowing())
                progressDialog.cancel();
            try {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                if (selectCode == 7) {
                    NormalMainActivity.addStickerFromDrawable(bitmapDrawable);
                } else if (selectCode == 8) {
                    PortraitMainActivity.addStickerDrawable(bitmapDrawable);
                } else {
                    AdvanceMainActivity.addStickerDrawable(bitmapDrawable);
                }
                AdsHelper.showAd(ShapeActivity.this);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The cast to Bitmap[] succeeds because execute received a Bitmap[], which becomes the
         * params array itself.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return createMaskedBitmap((Bitmap[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so the static sticker methods are called there.
            deliverResult((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and cancelable; its cancel listener only closes the
            // dialog, and the task keeps running.
            progressDialog = ProgressDialog.show(ShapeActivity.this, "", "please wait..", true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            });
        }
    }

}
