/*
 * A photo-editing screen in which a picked or default image fills a background view, and cut-outs,
 * text, stickers and shapes are layered over it as movable stickers. On start it opens the system
 * image picker; each toolbar button later sets pickMode or a request code, and onActivityResult
 * uses those values to decide where the returned image goes. Blur, horizontal flip and GPU filters
 * all read the static originalBitmap, and blur and flip replace the background with their result.
 * Saving captures mainLayout as a JPEG, stores it through MediaStore or a file, opens
 * ShareActivity and finishes the screen.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.media.ThumbnailUtils;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dalvaria.nature.photo.frame.Eraser.EraserActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;
import com.dalvaria.nature.photo.frame.Sticker.StickerView;
import com.dalvaria.nature.photo.frame.Sticker.ZoomIconEvent;
import com.dalvaria.nature.photo.frame.Text.TextActivity;
import com.dalvaria.nature.photo.frame.hd_frame.advance.HDPhotoFrameActivity;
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

import jp.co.cyberagent.android.gpuimage.util.Rotation;

import segmentation.BackgroundRemover;
import segmentation.LoadingHelper;
import segmentation.ModelAssets;
import segmentation.SegmentationModel;

import sticker.DeleteIconEvent;
import sticker.DrawableSticker;
import sticker.FlipIconEvent;
import sticker.Sticker;
import sticker.StickerIcon;

import ads.AdsHelper;

import filters.FilterAdapter;
import filters.FilterFactory;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Handles every toolbar click itself through onClick, which dispatches on the clicked view's id.
 */
public class AdvanceMainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = AdvanceMainActivity.class.getSimpleName();
    //bg removal
    public SegmentationModel segmentationModel;
    /**
     * Root layout whose drawing cache is the picture written by saveImage, so anything drawn
     * inside it ends up in the saved JPEG.
     */
    RelativeLayout mainLayout;
    /**
     * Static source image for the background: it starts as a bundled drawable, is replaced by a
     * gallery pick in pickMode 3 and by each flip, and is the input to both blurBitmap and
     * processFilter.
     */
    public static Bitmap originalBitmap;
    Bitmap blurredBitmap;
    Bitmap sourceBitmap;
    Bitmap filteredBitmap;
    private int screenWidth;
    private int screenHeight;
    private TextView blurValueText;
    /**
     * Longest side, in pixels, that decodeScaledBitmap aims for; onCreate overwrites the 720
     * default with the screen height.
     */
    private static int maxImageSize = 720;
    /**
     * Snapshot of imageMatrix taken when a gesture starts; each move rebuilds imageMatrix from it
     * so transforms never accumulate between move events.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix imageMatrix = new Matrix();
    /**
     * Blur radius in pixels, set by the seek bar as progress + 1, so any progress of 0 or more
     * gives a radius of at least 1.
     */
    private int blurRadius = 5;
    private GPUImageRenderer filterRenderer;
    /**
     * Cut-out bitmap from background removal, left in a static field for EraserActivity when
     * manual editing is chosen; the intent then carries an empty ImageUri instead.
     */
    public static Bitmap pendingBitmap;
    private Point screenSize;
    private Display display;
    private ImageView mainImageView;
    private GPUImageFilter currentFilter;
    public static ImageView backgroundImageView;
    boolean backgroundMode = false;
    public File savedFile = null;
    /**
     * Static so that the static addStickerDrawable can reach it; it stays null until onCreate has
     * looked it up.
     */
    private static StickerView stickerView;
    Uri imageUri;
    public Dialog exitDialog;
    /**
     * Chooses what a request-111 pick result is used for: 1 cut-out (via segmentation or the
     * eraser), 2 shape (ShapeActivity), 3 new background image.
     */
    private int pickMode = 1;
    /**
     * Static category lists that onCreate clears and seeds with one empty entry each, so a
     * re-created activity starts with exactly one category per list.
     */
    public static List<List<Frames>> frameCategoryFrames = new ArrayList();
    public static List<String> frameCategoryNames = new ArrayList();
    public static List<List> stickerCategoryStickers = new ArrayList();
    public static List<String> stickerCategoryNames = new ArrayList();
    public static int selectedCategoryIndex = 0;


    /**
     * Returns every toolbar button to its normal drawable and hides the filter gallery and blur
     * bar; callers then highlight only the tool they activate.
     */
    private void resetButtonStates() {
        backgroundMode = false;
        findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_normal);
        findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame);
        findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_normal);
        findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off);
        findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text);
        findViewById(R.id.btn_filter).setBackgroundResource(R.drawable.btn_filter);
        findViewById(R.id.filterGallery).setVisibility(View.GONE);
        findViewById(R.id.blur_seek_layout).setVisibility(View.GONE);
    }

    /**
     * Runs the stack blur off the main thread behind a cancelable progress dialog, then sets the
     * result as the background on the main thread.
     */
    public class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private ProgressDialog progressDialog;


        /**
         * Ignores the bitmaps passed to execute and always blurs the static originalBitmap with
         * the current blurRadius.
         */
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return blurBitmap(originalBitmap, blurRadius);
        }

        /**
         * The dialog may already be gone if the user cancelled it, hence the isShowing check
         * before cancelling.
         */
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            try {
                // Any exception while setting the drawable, such as a null bitmap, is printed and
                // the background is left unchanged.
                backgroundImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a new dialog only when none is visible; passing true for cancelable lets the
            // user dismiss it while the blur keeps running.
            if ((this.progressDialog == null) || (!this.progressDialog.isShowing())) {
                this.progressDialog = ProgressDialog.show(AdvanceMainActivity.this, "", "please wait..", true, true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes directly; it goes through the yes/no exit dialog.
        showExitDialog(AdvanceMainActivity.this);
    }

    /**
     * Decodes the image in two passes: first only its bounds, then the pixels with a power-of-two
     * sample size, so a large photo is never fully decoded at full size.
     */
    private Bitmap decodeScaledBitmap(Uri uri)
            throws IOException {
        InputStream imageStream = getContentResolver().openInputStream(uri);
        if (imageStream == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixel memory is
        // allocated; the stream is used up, so a second stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        // The decoder reports -1 sizes when the stream is not a decodable image; the method then
        // returns null.
        if ((options.outWidth == -1) || (options.outHeight == -1)) {
            return null;
        }
        // The longer side decides the scale; the division is between two ints, so with a longer
        // side of 2000 and a limit of 720 the scale is 2, and 1400 gives 1.
        int longerSide = options.outWidth;
        if (options.outHeight > longerSide) {
            longerSide = options.outHeight;
        }
        double scale = 1.0D;
        if (longerSide > maxImageSize) {
            scale = longerSide / maxImageSize;
        }
        options = new BitmapFactory.Options();
        // Fresh options are created so inJustDecodeBounds is no longer set and this decode returns
        // real pixels.
        options.inSampleSize = calculateSampleSize(scale);
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream sampleStream = getContentResolver().openInputStream(uri);
        if (sampleStream == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(sampleStream, null, options);
        sampleStream.close();
        return bitmap;
    }

    /**
     * Rounds the scale down to a power of two, because the decoder works best with power-of-two
     * sample sizes: 3.0 gives 2, 5.0 gives 4, and a value below 1 floors to 0, which becomes 1.
     */
    private static int calculateSampleSize(double scale) {
        int sampleSize = Integer.highestOneBit((int) Math.floor(scale));
        if (sampleSize == 0) {
            return 1;
        }
        return sampleSize;
    }

    /**
     * Asks the content resolver for the first row's DATA column; when the query returns no cursor,
     * the URI's own path is returned instead.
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
     * Wraps the drawable as a new sticker on the shared sticker view; the view must already have
     * been set by onCreate.
     */
    public static void addStickerDrawable(Drawable drawable) {
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    /**
     * Routes results by request code: 1 is a text image sent back as bytes, 4 is the eraser
     * output, 111 is an image pick; the frame (3) and sticker (2) requests get no handling here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped, so the data checks below can assume a
        // successful return.
        if (resultCode != RESULT_OK) return;

        // TextActivity returns the rendered text as encoded image bytes under "result", decoded
        // here and added as a sticker.
        if (requestCode == 1) {
            byte[] byteArray = data.getExtras().getByteArray("result");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            addStickerDrawable(new BitmapDrawable(bitmap));
        } else if (requestCode != 4) {
            if (requestCode == 111) {
                try {
                    imageUri = data.getData();
                    // pickMode was set when the picker was launched, so it still says which button
                    // asked for this image.
                    if (pickMode == 3) {
                        originalBitmap = decodeScaledBitmap(imageUri);
                        // Center-crops and scales the decoded image to the screen height and the
                        // screen width minus 80, replacing originalBitmap so later blur, flip and
                        // filter start from it.
                        originalBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, screenWidth - 80, screenHeight);
                        backgroundImageView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
                    } else if (pickMode == 2) {
                        Intent shapeIntent = new Intent(getApplicationContext(), ShapeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageUri", String.valueOf(imageUri));
                        bundle.putInt("SelectObjectCode", 4);
                        shapeIntent.putExtras(bundle);
                        startActivity(shapeIntent);
                    } else {
                        // With the picker's automatic option on, the cut-out comes from the
                        // segmentation model; otherwise the user erases by hand in EraserActivity
                        // and the result returns as request 4.
                        if (ImagePickerActivity.autoChecked) {
                            new LoadImageTask().execute();
                        } else {
                            Intent eraserIntent = new Intent(this, EraserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ImageUri", imageUri.toString());
                            bundle.putString("OrignalImageUri", imageUri.toString());
                            bundle.putInt("isEditType", 2);
                            bundle.putInt("SelectObjectCode", 4);
                            eraserIntent.putExtras(bundle);
                            startActivityForResult(eraserIntent, 4);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
            }
        } else {
            try {
                // The eraser returns a URI string under "orignal_uri"; it is opened, decoded as a
                // drawable and added as a sticker, while a missing file is ignored without a
                // sticker.
                Uri selectedImageUri = Uri.parse(data.getExtras().getString("orignal_uri"));

                try {
                    InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                    Drawable drawable = Drawable.createFromStream(imageStream, selectedImageUri.toString());
                    imageStream.close();
                    addStickerDrawable(drawable);
                } catch (FileNotFoundException ignored) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Stack blur on the RGB channels; the alpha channel is kept
    public Bitmap blurBitmap(Bitmap inputBitmap, int radius) {
        // Works on a mutable copy so the input bitmap is not changed; a radius below 1 returns
        // null, which BlurTask would then try to draw.
        Bitmap output = inputBitmap.copy(inputBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        int w = output.getWidth();
        int h = output.getHeight();
        int pixelCount = w * h;
        int[] pixels = new int[pixelCount];
        Log.e("pix", w + " " + h + " " + pixelCount);
        output.getPixels(pixels, 0, w, 0, 0, w, h);
        int widthMinusOne = w - 1;
        int heightMinusOne = h - 1;
        int doubleRadius = radius + radius;
        int stackSize = doubleRadius + 1;
        int[] redTmp = new int[pixelCount];
        int[] greenTmp = new int[pixelCount];
        int[] blueTmp = new int[pixelCount];
        int[] moveIndexes = new int[Math.max(w, h)];
        // divisorBase is radius + 1, and the triangular weights radius+1-|i| add up to its square:
        // radius 2 gives weights 1,2,3,2,1 with total 9.
        int divisorBase = doubleRadius + 2 >> 1;
        int divisorSum = divisorBase * divisorBase;
        int tableSize = divisorSum * 256;
        int[] table = new int[tableSize];
        // Lookup table that turns a weighted channel sum into its average; the largest sum is 255
        // times divisorSum, which is below the table size of 256 times divisorSum.
        for (int i = 0; i < tableSize; i++) {
            table[i] = i / divisorSum;
        }
        // Circular buffer holding the stackSize (2*radius+1) RGB samples currently under the
        // window, so each new pixel needs one in and one out instead of a full recount.
        int[][] stack = new int[stackSize][3];
        int radiusPlusOne = radius + 1;
        int readPos = 0;
        int rowStart = 0;
        for (int posY = 0; posY < h; posY++) {
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            // Fills the window for the row's first pixel; indexes below 0 are clamped, so the left
            // edge pixel stands in for the pixels that lie off the image.
            for (int i = -radius; i <= radius; i++) {
                int rgb = pixels[readPos + Math.min(widthMinusOne, Math.max(i, 0))];
                int[] value = stack[i + radius];
                value[0] = (rgb & 0xff0000) >> 16;
                value[1] = (rgb & 0xff00) >> 8;
                value[2] = rgb & 0xff;
                int weight = radiusPlusOne - Math.abs(i);
                rSum += value[0] * weight;
                gSum += value[1] * weight;
                bSum += value[2] * weight;
                // Samples right of centre go into the in-sums and the centre and left ones into
                // the out-sums; sliding the window one step subtracts the out-sum and adds the
                // in-sum, which moves every weight by one.
                if (i > 0) {
                    rInSum += value[0];
                    gInSum += value[1];
                    bInSum += value[2];
                } else {
                    rOutSum += value[0];
                    gOutSum += value[1];
                    bOutSum += value[2];
                }
            }
            // The pointer starts at the centre slot; the oldest sample sits radius slots before
            // it.
            int stackPointer = radius;
            for (int posX = 0; posX < w; posX++) {
                // The horizontal pass writes its averages to the temporary channel arrays; the
                // vertical pass reads from there while the pixel array keeps the original alpha.
                redTmp[readPos] = table[rSum];
                greenTmp[readPos] = table[gSum];
                blueTmp[readPos] = table[bSum];
                // Drops one weight from each sample on the leaving side, then removes the oldest
                // sample entirely from the out-sum.
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                // Adding stackSize before the modulo keeps the index non-negative: with radius 2
                // and pointer 2 it gives slot 0, the oldest sample.
                int[] value = stack[(stackPointer - radius + stackSize) % stackSize];
                rOutSum -= value[0];
                gOutSum -= value[1];
                bOutSum -= value[2];
                // The clamped source column for each x is the same on every row, so it is computed
                // only on the first row and reused.
                if (posY == 0) {
                    moveIndexes[posX] = Math.min(posX + radius + 1, widthMinusOne);
                }
                // The oldest slot is reused for the incoming pixel radius+1 to the right, clamped
                // to the last column so the right edge repeats.
                int rgb = pixels[rowStart + moveIndexes[posX]];
                value[0] = (rgb & 0xff0000) >> 16;
                value[1] = (rgb & 0xff00) >> 8;
                value[2] = rgb & 0xff;
                rInSum += value[0];
                gInSum += value[1];
                bInSum += value[2];
                // Adding the in-sum gives each right-side sample one more weight, which finishes
                // the window's move by one pixel.
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                // After the pointer moves, the sample now in the centre slot passes from the
                // in-sum to the out-sum, keeping the split for the next step.
                stackPointer = (stackPointer + 1) % stackSize;
                value = stack[stackPointer % stackSize];
                rOutSum += value[0];
                gOutSum += value[1];
                bOutSum += value[2];
                rInSum -= value[0];
                gInSum -= value[1];
                bInSum -= value[2];
                readPos++;
            }
            rowStart += w;
        }
        // Vertical pass over each column, reading the horizontally blurred channels, so the two
        // 1-D passes give a 2-D blur.
        for (int posX = 0; posX < w; posX++) {
            int k = -radius;
            // Starts radius rows above the top; Math.max(0, ...) clamps those reads to row 0, so
            // the top edge repeats like the left edge did.
            int readPixelPos = k * w;
            int rSum = 0;
            int gSum = 0;
            int bSum = 0;
            int rOutSum = 0;
            int gOutSum = 0;
            int bOutSum = 0;
            int rInSum = 0;
            int gInSum = 0;
            int bInSum = 0;
            for (; k <= radius; k++) {
                int index = Math.max(0, readPixelPos) + posX;
                int[] value = stack[k + radius];
                value[0] = redTmp[index];
                value[1] = greenTmp[index];
                value[2] = blueTmp[index];
                int weight = radiusPlusOne - Math.abs(k);
                rSum += redTmp[index] * weight;
                gSum += greenTmp[index] * weight;
                bSum += blueTmp[index] * weight;
                if (k > 0) {
                    rInSum += value[0];
                    gInSum += value[1];
                    bInSum += value[2];
                } else {
                    rOutSum += value[0];
                    gOutSum += value[1];
                    bOutSum += value[2];
                }
                // The read offset stops moving once k reaches the last row index, so later reads
                // in this fill stay on that row.
                if (k < heightMinusOne) {
                    readPixelPos += w;
                }
            }
            int stackPointer = radius;
            int writePos = posX;
            for (int posY = 0; posY < h; posY++) {
                // The original alpha byte is kept and only the RGB bytes are replaced, so
                // transparent areas stay transparent.
                pixels[writePos] = (pixels[writePos] & 0xff000000)
                        | (table[rSum] << 16) | (table[gSum] << 8)
                        | table[bSum];
                rSum -= rOutSum;
                gSum -= gOutSum;
                bSum -= bOutSum;
                int[] value = stack[(stackPointer - radius + stackSize) % stackSize];
                rOutSum -= value[0];
                gOutSum -= value[1];
                bOutSum -= value[2];
                // Row offsets (already multiplied by the width) are computed on the first column
                // and reused for every other column; the reused moveIndexes array has max(w, h)
                // slots, which fits both passes.
                if (posX == 0) {
                    moveIndexes[posY] = Math.min(posY + radiusPlusOne, heightMinusOne) * w;
                }
                int movePos = moveIndexes[posY] + posX;
                value[0] = redTmp[movePos];
                value[1] = greenTmp[movePos];
                value[2] = blueTmp[movePos];
                rInSum += value[0];
                gInSum += value[1];
                bInSum += value[2];
                rSum += rInSum;
                gSum += gInSum;
                bSum += bInSum;
                stackPointer = (stackPointer + 1) % stackSize;
                value = stack[stackPointer];
                rOutSum += value[0];
                gOutSum += value[1];
                bOutSum += value[2];
                rInSum -= value[0];
                gInSum -= value[1];
                bInSum -= value[2];
                writePos += w;
            }
        }
        Log.e("pix", w + " " + h + " " + pixelCount);
        // The blurred pixels go back into the mutable copy, which is the returned bitmap.
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Runs background removal on the picked image off the main thread while LoadingHelper shows
     * its dialog, then adds the cut-out or hands it to the eraser.
     */
    public class LoadImageTask extends AsyncTask<Void, Void, Drawable> {

        LoadingHelper loadingHelper = new LoadingHelper();

        protected Drawable doInBackground(Void... voids) {
            // Uses the model loaded in onCreate; if that load failed, the field is still null when
            // it is passed here.
            return BackgroundRemover.removeBackground(imageUri, AdvanceMainActivity.this, segmentationModel);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.show(AdvanceMainActivity.this);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            if (loadingHelper.dialog.isShowing()) {
                loadingHelper.dialog.dismiss();
            }
            try {
                // Without the picker's manual option the cut-out becomes a sticker at once; with
                // it, the bitmap goes to EraserActivity through the static pendingBitmap, and the
                // edited result returns as request 4.
                if (!ImagePickerActivity.manualChecked) {
                    addStickerDrawable(drawable);
                } else {
                    // The cast expects a BitmapDrawable; any exception here, including a null
                    // drawable, is caught and printed, and no sticker is added.
                    pendingBitmap = ((BitmapDrawable) drawable).getBitmap();
                    Intent eraserIntent = new Intent(AdvanceMainActivity.this, EraserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ImageUri", "");
                    bundle.putString("OrignalImageUri", imageUri.toString());
                    bundle.putInt("isEditType", 2);
                    bundle.putInt("SelectObjectCode", 4);
                    eraserIntent.putExtras(bundle);
                    startActivityForResult(eraserIntent, 4);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each tool button resets the toolbar, highlights itself and starts its sub-screen; flip and
     * save act directly, and the gallery button leaves the other highlights as they are.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_shape:
                resetButtonStates();
                Intent shapePickIntent = new Intent(Intent.ACTION_PICK);
                shapePickIntent.setType("image/*");
                startActivityForResult(shapePickIntent, 111);
                // Setting pickMode after starting the picker still works, because the result only
                // arrives later on the main thread.
                pickMode = 2;
                findViewById(R.id.btn_shape).setBackgroundResource(R.drawable.btn_shape_hover);
                break;
            case R.id.btn_background:
                resetButtonStates();
                // Background mode is what makes touches on the main image hide the blur bar again.
                backgroundMode = true;
                findViewById(R.id.btn_background).setBackgroundResource(R.drawable.btn_frame_hover);
                findViewById(R.id.blur_seek_layout).setVisibility(View.VISIBLE);


                // Opens the frame picker with request code 3; onActivityResult gives that code no
                // handling.
                Intent frameIntent = new Intent(getBaseContext(), HDPhotoFrameActivity.class);
                frameIntent.putExtra("SelectObjectCode", 2);
                startActivityForResult(frameIntent, 3);
                break;

            case R.id.btn_cut_off:
                resetButtonStates();
                findViewById(R.id.btn_cut_off).setBackgroundResource(R.drawable.btn_cut_off_hover);
                Intent cutOutPickIntent = new Intent(Intent.ACTION_PICK);
                cutOutPickIntent.setType("image/*");
                startActivityForResult(cutOutPickIntent, 111);
                pickMode = 1;
                break;
            case R.id.btn_text:
                resetButtonStates();
                Intent textIntent = new Intent(AdvanceMainActivity.this, TextActivity.class);
                textIntent.putExtra("SelectObjectCode", 4);
                startActivityForResult(textIntent, 1);
                findViewById(R.id.btn_text).setBackgroundResource(R.drawable.text_selected);
                break;
            case R.id.btn_gallery:
                Intent galleryPickIntent = new Intent(Intent.ACTION_PICK);
                galleryPickIntent.setType("image/*");
                startActivityForResult(galleryPickIntent, 111);
                pickMode = 3;
                break;
            // A scale of -1 on x mirrors the image left to right; if no background bitmap exists,
            // the exception returns without changing anything.
            case R.id.btn_flip:
                try {
                    Matrix matrix = new Matrix();
                    matrix.postScale(-1f, 1f);
                    originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                    backgroundImageView.setBackgroundDrawable(new BitmapDrawable(originalBitmap));
                } catch (Exception e) {
                    return;
                }
                break;
            case R.id.btn_save:
                // Stickers are locked before the capture; saveImage then finishes the activity, so
                // they are never unlocked here.
                stickerView.setLocked(true);
                saveImage();
                break;
            case R.id.btn_object:
                resetButtonStates();
                findViewById(R.id.btn_object).setBackgroundResource(R.drawable.btn_object_hover);
                Intent stickerIntent = new Intent(getBaseContext(), HDStickerActivity.class);
                stickerIntent.putExtra("Apptype",2);
                startActivityForResult(stickerIntent,2);
                break;
            case R.id.btn_filter:
                resetButtonStates();
                findViewById(R.id.btn_filter).setBackgroundResource(R.drawable.btn_filter_hover);
                findViewById(R.id.filterGallery).setVisibility(View.VISIBLE);
                // Showing the filter gallery is all this button does; a filter is applied only
                // when an item in the gallery is tapped.
                return;
        }

    }

    /**
     * Applies a filter only when none is set yet or the chosen filter's class differs, so tapping
     * the same kind of filter again does not re-render.
     */
    private void updateFilter(GPUImageFilter filterEffect) {
        // A null filter is skipped while a filter is set; it is only taken when currentFilter is
        // null as well.
        if (currentFilter == null || (filterEffect != null && !currentFilter.getClass().equals(filterEffect.getClass()))) {
            currentFilter = filterEffect;

            filteredBitmap = processFilter(originalBitmap);
            mainImageView.setImageBitmap(filteredBitmap);
        }
    }

    /**
     * Renders the bitmap through currentFilter in an offscreen GL buffer of the same size and
     * returns the rendered copy; the parameter hides the static field of the same name.
     */
    public Bitmap processFilter(Bitmap originalBitmap) {
        GPUImageRenderer filterRenderer = new GPUImageRenderer(currentFilter);
        // Copies the flip flags from the long-lived renderer, so it must have been created in
        // onCreate before any filter is applied.
        filterRenderer.setRotation(Rotation.NORMAL, this.filterRenderer.isFlippedHorizontally(), this.filterRenderer.isFlippedVertically());
        // The pixel buffer is sized to the source, so the result keeps its dimensions; it is
        // destroyed right after reading to free the GL surface.
        PixelBuffer surface = new PixelBuffer(originalBitmap.getWidth(), originalBitmap.getHeight());
        surface.setRenderer(filterRenderer);
        filterRenderer.setImageBitmap(originalBitmap, false);
        Bitmap processedBitmap = surface.getBitmap();
        surface.destroy();
        // Also points the long-lived renderer at the new filter and image, so the flip flags read
        // on the next call come from an up-to-date renderer.
        this.filterRenderer.setFilter(currentFilter);
        this.filterRenderer.setImageBitmap(originalBitmap, false);
        return processedBitmap;
    }

    /**
     * Sets up the full-screen layout, shared lists, segmentation model, screen size, toolbar,
     * filter gallery, blur bar, scroll arrows and sticker view, and opens the image picker at
     * once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // The lists are static and outlive this activity, so they are cleared before being seeded;
        // without this, each new instance would add another "Normal" and "Default" entry.
        frameCategoryFrames.clear();
        frameCategoryFrames.add(new ArrayList());
        frameCategoryNames.clear();
        frameCategoryNames.add("Normal");
        stickerCategoryStickers.clear();
        stickerCategoryStickers.add(new ArrayList());
        stickerCategoryNames.clear();
        stickerCategoryNames.add("Default");
        try {
            // Loads the segmentation model from the bundled asset; on failure the exception text
            // is shown as a toast and the field stays null.
            this.segmentationModel = new SegmentationModel(ModelAssets.assetFilePath(this, "u2netp.pt"));
        } catch (Exception e) {
            Toast.makeText(this, "" + e, Toast.LENGTH_LONG).show();
        }
        this.display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.screenSize = new Point();
        this.display.getSize(this.screenSize);
        this.screenWidth = this.screenSize.x;
        this.screenHeight = (this.screenSize.y);
        // Downsampling is then relative to the screen height: with a height of 1920, a 4000-pixel
        // photo gives a scale of 2 and a sample size of 2.
        maxImageSize = this.screenHeight;
        this.mainLayout = findViewById(R.id.mainLayout);
        this.backgroundImageView = findViewById(R.id.backgroundImage);
        this.mainImageView = findViewById(R.id.mainImgview);
        this.mainImageView.setOnTouchListener(new MatrixTouchListener());
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("image/*");
        // The first pick uses pickMode 1, so the chosen photo becomes a cut-out as soon as the
        // screen opens.
        startActivityForResult(pickIntent, 111);
        this.pickMode = 1;
        findViewById(R.id.btn_cut_off).setOnClickListener(this);
        findViewById(R.id.btn_text).setOnClickListener(this);
        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_object).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_flip).setOnClickListener(this);
        findViewById(R.id.btn_filter).setOnClickListener(this);
        findViewById(R.id.btn_shape).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        Gallery myGallery = findViewById(R.id.filterGallery);
        myGallery.setAdapter(new FilterAdapter(this));
        myGallery.setOnItemClickListener(this.filterClickListener);
        try {
            this.currentFilter = new GPUImageFilter();
            this.filterRenderer = new GPUImageRenderer(this.currentFilter);
        } catch (Exception e) {
        }
        SeekBar seekBar = findViewById(R.id.blur_seek_bar);
        this.blurValueText = findViewById(R.id.blur_value); 
        // The progress is set before the listener is attached, so blurRadius keeps its initial 5
        // until the user moves the bar.
        seekBar.setProgress(10);
        this.originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nature_bg_2);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only stores the radius; the blur itself runs once the finger leaves the bar, so
                // dragging does not start a task for every step.
                AdvanceMainActivity.this.blurRadius = progress + 1;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Each release starts a new BlurTask on the current originalBitmap and shows
                    // the radius in the label.
                    new BlurTask().execute(new Bitmap[]{AdvanceMainActivity.this.originalBitmap});
                    AdvanceMainActivity.this.blurValueText.setText("" + AdvanceMainActivity.this.blurRadius);
                } catch (Exception e) {
                }
            }
        });

        CardView topArrowCard = findViewById(R.id.top_arrow_card);
        CardView bottomArrowCard = findViewById(R.id.bottom_arrow_card);
        ScrollView scrollView = findViewById(R.id.scrollViewBtn);
        // The two arrow cards swap visibility and jump the toolbar scroll to the bottom or top.
        bottomArrowCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomArrowCard.setVisibility(View.GONE);
                topArrowCard.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });

        topArrowCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottomArrowCard.setVisibility(View.VISIBLE);
                topArrowCard.setVisibility(View.GONE);
                scrollView.scrollTo(0, scrollView.getTop());
            }
        });

        // Keeps the arrows in sync with manual scrolling: at the bottom only the up arrow shows,
        // at the top only the down arrow.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {


            @Override
            public void onScrollChanged() {
                if (!scrollView.canScrollVertically(1)) {
                    // Code to execute when the scroller view is scrolled to the bottom
                    bottomArrowCard.setVisibility(View.GONE);
                    topArrowCard.setVisibility(View.VISIBLE);
                }

                if (!scrollView.canScrollVertically(-1)) {
                    // Code to execute when the scroller view is scrolled to the top
                    bottomArrowCard.setVisibility(View.VISIBLE);
                    topArrowCard.setVisibility(View.GONE);
                }
            }
        });

        //Sticker
        stickerView = findViewById(R.id.sticker_view);

        DeleteIconEvent deleteIconEvent = new DeleteIconEvent();
        ZoomIconEvent zoomIconEvent = new ZoomIconEvent();
        FlipIconEvent flipIconEvent = new FlipIconEvent();

        StickerIcon deleteIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_close), 0);
        deleteIc.setIconEvent(deleteIconEvent);
        StickerIcon zoomIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_scal), 3);
        zoomIc.setIconEvent(zoomIconEvent);
        StickerIcon flipIc = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_sticker_flip_horizontally), 1);
        flipIc.setIconEvent(flipIconEvent);
        // Every sticker gets delete, zoom and horizontal-flip handles, each tied to its event
        // handler.
        stickerView.setIcons(Arrays.asList(deleteIc, zoomIc, flipIc));

        // Stickers start unlocked so they can be edited; constrained mode is enabled on the view
        // as well.
        this.stickerView.setLocked(false);
        this.stickerView.setConstrained(true);
        this.stickerView.setStickerActionListener(new StickerView.StickerActionListener() {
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
     * Recycles the working bitmaps; all three share one try block, so an exception on one field,
     * such as a null bitmap, skips the recycles after it.
     */
    protected void onDestroy() {
        try {
            if (!this.sourceBitmap.isRecycled()) {
                this.sourceBitmap.recycle();
            }
            if (!this.blurredBitmap.isRecycled()) {
                this.blurredBitmap.recycle();
            }
            if (!this.filteredBitmap.isRecycled()) {
                this.filteredBitmap.recycle();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Draws mainLayout into a bitmap and writes it as a quality-100 JPEG, through MediaStore on
     * Android 10 and later or as a file on external storage before that, then opens ShareActivity.
     */
    protected void saveImage() {
        // The name is "NPF" followed by hour, minute, second, day, month and year joined by
        // underscores, with ".jpg" on the end.
        String imageName = "NPF" + new SimpleDateFormat("HH_mm_ss_dd_MM_yyyy").format(new Date()) + ".jpg";
        this.mainLayout.setDrawingCacheEnabled(true);
        int width = this.mainLayout.getMeasuredWidth();
        int height = this.mainLayout.getMeasuredHeight();
        // Lays the layout out at its measured size so the drawing cache is built at full size.
        this.mainLayout.layout(0, 0, width, height);
        Bitmap mainLayoutCapture = this.mainLayout.getDrawingCache(true);


        // From Android 10 on, files go through MediaStore's relative path instead of a direct
        // external-storage path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // Places the file in Pictures under a folder named after the app.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getString(R.string.app_name));
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // requireNonNull turns a failed insert into an immediate NullPointerException
                // rather than an attempt to open a null URI.
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                mainLayoutCapture.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Objects.requireNonNull(outputStream);
                outputStream.close();
                Toast.makeText(AdvanceMainActivity.this, "Image Saved", Toast.LENGTH_SHORT).show();
                Intent intentToShareNew = new Intent(getApplicationContext(), ShareActivity.class);
                // ShareActivity gets a file path looked up from the new content URI, not the URI
                // itself.
                intentToShareNew.putExtra("ImageUri", getRealPathFromUri(imageUri));
                startActivity(intentToShareNew);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Before Android 10 the app folder is created at the external storage root; mkdir does
            // nothing if the folder already exists.
            String storagePath = Environment.getExternalStorageDirectory().toString();
            new File(storagePath + "/" + getString(R.string.app_name)).mkdir();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                savedFile = new File(storagePath + "/" + getString(R.string.app_name) + "/" + imageName);
                try {
                    new FileOutputStream(savedFile).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without mounted external storage the image goes to the app's private files
                // directory under the fixed name "File_", so each such save replaces the last one.
                savedFile = new File(getFilesDir(), "File_");
            }

            // A failed write here shows an error toast and returns early, before the ad and finish
            // below.
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(savedFile);
                mainLayoutCapture.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                this.mainLayout.setDrawingCacheEnabled(false);
                Toast.makeText(AdvanceMainActivity.this, R.string.error_occured, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(AdvanceMainActivity.this, String.format("Image save at %s/%s.", storagePath + getString(R.string.app_name), imageName), Toast.LENGTH_LONG).show();
            try {
                // Scanning the new file makes it appear in the media store and gallery apps; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String str, Uri uri) {
                    }
                });
            } catch (Exception e) {
                Log.i("inCathc Block", "Hello welcome in catch blocke");
                System.out.println("error is==" + e);
            }

            Intent intentToShareNew = new Intent(getApplicationContext(), ShareActivity.class);
            intentToShareNew.putExtra("ImageUri", savedFile.getAbsolutePath());
            startActivity(intentToShareNew);

        }

        // Both save paths that succeed reach here: the cache is released, an ad is shown and the
        // editor closes.
        this.mainLayout.setDrawingCacheEnabled(false);
        AdsHelper.showAd(this);
        finish();
    }

    /**
     * Replaces any exit dialog already shown with a new borderless one from the exit_dialog
     * layout; No only dismisses it and Yes closes the activity.
     */
    public void showExitDialog(final Context context) {

        try {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.exit_dialog, null, false);
            // The old dialog is dismissed first so repeated back presses never stack dialogs.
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
                    // Finishing first and dismissing afterwards still works, because the dialog is
                    // dismissed within the same click.
                    finish();
                    exitDialog.dismiss();
                }
            });
            this.exitDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Maps the tapped gallery position to a filter through FilterFactory and applies it to the
     * main image.
     */
    AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AdvanceMainActivity.this.updateFilter(FilterFactory.createFilter(AdvanceMainActivity.this, position));
        }

    };

    /**
     * Moves, pinch-scales and rotates the main image by rebuilding imageMatrix from the matrix
     * saved when each gesture starts.
     */
    class MatrixTouchListener implements View.OnTouchListener {
        private static final int DRAG = 1;
        private static final int NONE = 0;
        private static final int ZOOM = 2;
        private float currentX;
        private float currentY;
        private float downX;
        private float downY;
        private float startAngle;
        ImageView touchedView;
        int touchMode = NONE;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float startDistance = 1.0f;

        /**
         * The midpoint of the first two pointers is the centre for pinch scaling.
         */
        private void setMidPoint(PointF pointF, MotionEvent motionEvent) {
            pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }

        /**
         * Angle of the line between the two pointers, in degrees; rotation uses the change from
         * the angle stored when the second finger went down.
         */
        private float getRotationAngle(MotionEvent motionEvent) {
            return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
        }

        /**
         * Distance between the two pointers; dividing the current value by the start value gives
         * the pinch scale.
         */
        private float getSpacing(MotionEvent motionEvent) {
            float x = motionEvent.getX(0) - motionEvent.getX(1);
            float y = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            this.touchedView = (ImageView) view;
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (backgroundMode) {
                        findViewById(R.id.blur_seek_layout).setVisibility(View.GONE);
                    }
                    // Saves the current transform and the touch point so each move is measured
                    // from where the drag began.
                    savedMatrix.set(imageMatrix);
                    this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                    this.downX = motionEvent.getX();
                    this.downY = motionEvent.getY();
                    this.touchMode = DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    if (backgroundMode) {
                        findViewById(R.id.blur_seek_layout).setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.currentX = motionEvent.getX();
                    this.currentY = motionEvent.getY();

                    // Dragging sets the saved matrix plus the offset from the start point: a
                    // finger moved from (100,100) to (130,90) shifts the image by (30,-10).
                    if (this.touchMode == DRAG) {
                        AdvanceMainActivity.this.imageMatrix.set(AdvanceMainActivity.this.savedMatrix);
                        imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                    } else if (this.touchMode == ZOOM) {
                        float spacing = getSpacing(motionEvent);
                        AdvanceMainActivity.this.imageMatrix.set(AdvanceMainActivity.this.savedMatrix);
                        // Below 10 pixels between the fingers the scale is skipped, which avoids
                        // extreme factors when the pointers almost touch.
                        if (spacing > 10.0f) {
                            float scale = spacing / this.startDistance;
                            imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        // Rotation pivots on the view's centre, while scaling pivots on the
                        // fingers' starting midpoint.
                        imageMatrix.postRotate(getRotationAngle(motionEvent) - this.startAngle, this.touchedView.getMeasuredWidth() / 2, this.touchedView.getMeasuredHeight() / 2);
                    }
                    break;
                // A second finger switches to zoom and saves the current matrix, start angle,
                // spacing and midpoint; a start spacing of 200 and a current spacing of 300 then
                // scale by 1.5.
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.startAngle = getRotationAngle(motionEvent);
                    this.startDistance = getSpacing(motionEvent);
                    AdvanceMainActivity.this.savedMatrix.set(AdvanceMainActivity.this.imageMatrix);
                    setMidPoint(this.midPoint, motionEvent);
                    this.touchMode = ZOOM;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // After one finger lifts, moves do nothing until the next ACTION_DOWN starts a
                    // new drag, so the image does not jump to the remaining finger.
                    this.touchMode = NONE;
                    break;
            }
            // The matrix is applied after every event, and returning true keeps this view
            // receiving the rest of the gesture.
            this.touchedView.setImageMatrix(imageMatrix);
            return true;
        }

    }
}
