/*
 * Hosts an EraserView that lets the user erase, wand-remove or wand-restore, reposition and mirror
 * one picture, then hands the edited result back as a sticker. onCreate gets the picture in one of
 * two ways: it decodes it from the intent's "ImageUri" extra, or it copies a bitmap held
 * statically by one of three editor activities, chosen by editType. It scales the picture to fit
 * the space between the top and bottom bars, adds the view to mainLayout and only then wires the
 * buttons, because initViews already reads editorView. Every click and every dispatched touch
 * refreshes the undo and redo buttons from the view. Next passes getResultBitmap() to the activity
 * matching editType and finishes.
 */
package com.dalvaria.nature.photo.frame.Eraser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.ImagePickerActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import eraser.EraserView;

import ads.AdsHelper;

public class EraserActivity extends Activity implements View.OnClickListener {

    /**
     * Upper bound, in pixels, used only to pick a power-of-two sample size for the longest side in
     * decodeBitmap; the final size is set later by the fit-to-screen scaling.
     */
    private static int maxDecodeSize = 720;
    /**
     * Working bitmap shared statically. onCreate and the reset dialog replace it, and it is the
     * bitmap handed to each new EraserView.
     */
    public static Bitmap editBitmap;
    ImageButton backButton, nextButton, positionButton, magicButton, helpButton, eraseButton, mirrorButton, restButton;
    RelativeLayout mainLayout, eraserLayout, magicWandLayout;
    SeekBar magicSeekBar;
    int screenWidth, screenHeight, imageWidth, imageHeight, topBarHeight, bottomBarHeight;
    double density, imageRatio, screenRatio;
    ImageView eraseSubButton, uneraseSubButton, brushSize1Button, brushSize2Button, brushSize3Button, brushSize4Button, magicRemoveButton, magicRestoreButton, undoButton, redoButton, colorButton;
    EraserView editorView;

    /**
     * Selects which editor receives the result and which static bitmap is the fallback source: 1
     * is NormalMainActivity, 2 is AdvanceMainActivity, anything else is PortraitMainActivity.
     * onCreate reads it from "isEditType" with a default of 2.
     */
    int editType = 1;

    /**
     * imageUri is what gets edited. originalImageUri is decoded again only when the user confirms
     * a reset.
     */
    private Uri imageUri, originalImageUri;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Shared by both the exit and the reset dialogs. Each show dismisses whatever dialog this
     * field still holds before creating a new one.
     */
    public Dialog exitDialog;
    private Dialog helpDialog;
    private AdView adView;

    /**
     * Rounds the prescale down to a power of two, since BitmapFactory's inSampleSize works in
     * powers of two. For example, 5.0 gives highestOneBit(5) = 4, and 3.0 gives 2. A floor of 0
     * would make highestOneBit return 0, which is mapped to 1 (no subsampling).
     */
    private static int calculateSampleSize(double prescale) {
        int sampleSize = Integer.highestOneBit((int) Math.floor(prescale));
        if (sampleSize == 0) {
            return 1;
        }
        return sampleSize;
    }

    private void showHelpDialog() {

        helpDialog = new Dialog(EraserActivity.this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.help_dialog);
        helpDialog.setCancelable(true);

        ImageView animationImageview = helpDialog.findViewById(R.id.helpImageview);

        Button gotItButton = helpDialog.findViewById(R.id.btn_gotit);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });

        // The cast requires the help_dialog layout's image to hold an AnimationDrawable, otherwise
        // it throws ClassCastException. start() is posted to the view's queue so it runs on a
        // later pass of the UI thread rather than during dialog setup.
        AnimationDrawable helpAnimation = (AnimationDrawable) animationImageview.getDrawable();
        animationImageview.post(new Runnable() {
            @Override
            public void run() {
                helpAnimation.start();
            }
        });

        helpDialog.show();

    }

    /**
     * Decodes in two passes over two separately opened streams: the first reads only the bounds,
     * and the second decodes with the sample size derived from them. Returns null if the resolver
     * yields no stream or the dimensions are unknown (-1). IOException from opening the stream
     * propagates to the caller.
     */
    private Bitmap decodeBitmap(Uri data) throws IOException {
        InputStream imageStream = getContentResolver().openInputStream(data);
        if (imageStream == null) {
            return null;
        }

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        decode.inDither = true;
        decode.inPreferredConfig = config;
        // With inJustDecodeBounds set, this only fills outWidth and outHeight. The stream is
        // consumed, which is why a fresh one is opened for the real decode.
        BitmapFactory.decodeStream(imageStream, null, decode);
        imageStream.close();
        int outWidth = decode.outWidth;
        if (outWidth == -1) {
            return null;
        }
        int outHeight = decode.outHeight;
        if (outHeight == -1) {
            return null;
        }
        int longestSide = outHeight > outWidth ? outHeight : outWidth;
        // This is integer division before widening. A longest side of 2000 gives 2000 / 720 = 2,
        // so 2.0 and sample size 2, decoding about 1000 px. A side of 1500 also gives 2. A side of
        // 700 takes the 1.0 branch and gives sample size 1.
        double prescale = longestSide > maxDecodeSize ? longestSide / maxDecodeSize : 1.0d;
        BitmapFactory.Options sample = new BitmapFactory.Options();
        sample.inSampleSize = calculateSampleSize(prescale);
        sample.inDither = true;
        sample.inPreferredConfig = config;

        InputStream sampleStream = getContentResolver().openInputStream(data);
        if (sampleStream == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(sampleStream, null, sample);
        sampleStream.close();
        return bitmap;
    }

    /**
     * Must run after editorView exists, because updateRedoState below calls editorView.canRedo().
     * Every button routes its clicks to this activity's onClick.
     */
    public void initViews() {
        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);
        positionButton = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);
        mirrorButton = findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        restButton = findViewById(R.id.restButton);
        restButton.setOnClickListener(this);
        eraseSubButton = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);
        uneraseSubButton = findViewById(R.id.unerase_sub_button);
        uneraseSubButton.setOnClickListener(this);
        brushSize1Button = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);
        brushSize2Button = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);
        brushSize3Button = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);
        brushSize4Button = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);
        magicSeekBar = findViewById(R.id.magic_seekbar);
        // Starting threshold is 15, but the magic button and both magic sub-buttons set it back to
        // 0 through resetMagicThreshold.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The threshold is applied only when the user lifts off the slider, not on each
            // change. It then reruns whichever magic operation matches the current mode; in other
            // modes it only stores the threshold and refreshes.
            public void onStopTrackingTouch(SeekBar seekBar) {
                editorView.setMagicThreshold(seekBar.getProgress());

                if (editorView.getMode() == EraserView.MODE_MAGIC_REMOVE) {
                    editorView.applyMagicRemove();
                } else if (editorView.getMode() == EraserView.MODE_MAGIC_RESTORE) {
                    editorView.applyMagicRestore();
                }

                editorView.refreshView();
            }
        });

        magicRemoveButton = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);
        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        updateRedoState();

        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);

    }


    /**
     * Clears the selected state on all four brush-size buttons so that only the one chosen next
     * shows as selected.
     */
    public void resetBrushSelection() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    /**
     * Puts all three tool buttons back to their normal backgrounds; onClick then sets the hover
     * background on the chosen tool.
     */
    public void resetToolButtons() {
        eraseButton.setBackgroundResource(R.drawable.btn_eraser_normal_er);
        magicButton.setBackgroundResource(R.drawable.btn_magic_normal_er);
        positionButton.setBackgroundResource(R.drawable.btn_zoom_normal_er);
    }


    /**
     * setProgress is called from code, so the onStopTrackingTouch listener does not fire. That is
     * why the view's threshold is set directly as well.
     */
    public void resetMagicThreshold() {
        magicSeekBar.setProgress(0);
        editorView.setMagicThreshold(0);
    }

    public void resetEraseSelection() {
        eraseSubButton.setSelected(false);
        uneraseSubButton.setSelected(false);
    }


    public void resetMagicSelection() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    int backgroundMode = 0;

    /**
     * Mode 0 uses the bg drawable, 1 white and 2 black; any other value changes no background but
     * is still stored. onClick cycles it with (backgroundMode + 1) % 3, so 2 wraps to 0.
     */
    public void setBackgroundMode(int mode) {


        if (mode == 0) {
            mainLayout.setBackgroundResource(R.drawable.bg);
            colorButton.setBackgroundResource(R.drawable.white_drawable);
        } else if (mode == 1) {
            mainLayout.setBackgroundColor(Color.WHITE);
            colorButton.setBackgroundResource(R.drawable.black_drawable);
        } else if (mode == 2) {
            mainLayout.setBackgroundColor(Color.BLACK);
            colorButton.setBackgroundResource(R.drawable.transparent_drawable);
        }

        backgroundMode = mode;

    }

    /**
     * Any failure while inflating or showing is swallowed by the outer catch. A failure while
     * building the window shows a toast, and the code then carries on with whatever exitDialog
     * holds.
     */
    public void showExitDialog(final Context context) {

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.exit_dialog, null, false);

            if (exitDialog != null) {
                exitDialog.dismiss();
            }

            try {
                exitDialog = new Dialog(context);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(dialogView);
                //for transparent background of dialog
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            //find btn onclick
            dialogView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            //find btn onclick
            dialogView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity finishes without handing back a result; only the next button
                    // returns the edited bitmap.
                    finish();
                    exitDialog.dismiss();

                }
            });

            //show dialog
            exitDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Reuses the exitDialog field, so opening this dialog dismisses a visible exit dialog and the
     * reverse.
     */
    public void showResetDialog(final Context context) {

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.reset_confirmation_dialog, null, false);

            if (exitDialog != null) {
                exitDialog.dismiss();
            }

            try {
                exitDialog = new Dialog(context);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(dialogView);
                //for transparent background of dialog
                exitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }

            //find btn onclick
            dialogView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });

            //find btn onclick
            dialogView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    try {
                        // Reloads from the original URI, not from imageUri. If the decode gives
                        // null, the static editBitmap is left null while the old view stays on
                        // screen.
                        editBitmap = decodeBitmap(originalImageUri);
                        if (editBitmap == null) {
                            return;
                        }
                        // Scales to the imageWidth and imageHeight computed in onCreate rather
                        // than re-deriving them from the original's aspect ratio.
                        editBitmap = Bitmap.createScaledBitmap(editBitmap, imageWidth, imageHeight, false);
                        // A new view replaces the old one entirely. The undo and redo buttons are
                        // then read from this new view's own canUndo() and canRedo().
                        editorView = new EraserView(context, editBitmap, imageWidth, imageHeight, screenWidth, screenHeight);
                        editorView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
                        mainLayout.removeAllViews();
                        mainLayout.addView(editorView);
                        updateUndoState();
                        updateRedoState();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            //show dialog
            exitDialog.show();

        } catch (Exception e) {
        }

    }

    /**
     * Enabled buttons are fully opaque and disabled ones drop to 30% alpha. updateUndoState below
     * applies the same rule to the undo button.
     */
    public void updateRedoState() {
        if (editorView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    public void updateUndoState() {
        if (editorView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }

    /**
     * The touch is dispatched first so that a stroke the EraserView just handled is reflected in
     * the undo and redo buttons on the same event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        updateUndoState();
        updateRedoState();
        return handled;
    }

    @Override
    public void onBackPressed() {
        showExitDialog(EraserActivity.this);

    }

    @Override
    public void onClick(View view) {
        // These run before the click's own action, so cases that change history (undo, redo)
        // refresh the buttons again afterwards.
        updateUndoState();
        updateRedoState();
        switch (view.getId()) {

            case R.id.nextButton:
                // The result is wrapped in a drawable and pushed into a static method of the
                // editor chosen by editType. The ad is requested before finish() so it is started
                // from this activity.
                Bitmap returnedBitmap = editorView.getResultBitmap();
                BitmapDrawable drawable = new BitmapDrawable(getResources(), returnedBitmap);
                if (editType == 1) {
                    NormalMainActivity.addStickerFromDrawable(drawable);
                } else if (editType == 2) {
                    AdvanceMainActivity.addStickerDrawable(drawable);
                } else {
                    PortraitMainActivity.addStickerDrawable(drawable);
                }
                AdsHelper.showAd(this);

                finish();
                break;

            case R.id.backButton:
                finish();
                break;
            case R.id.helpButton:
                showHelpDialog();
                break;
            case R.id.mirrorButton:
                // Mirroring closes both tool panels first; undo, redo and position below do the
                // same.
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                editorView.mirrorImage();
                break;


            case R.id.colorButton:
                setBackgroundMode((backgroundMode + 1) % 3);
                break;


            // Always switches to erase mode but toggles the panel, so a second press hides the
            // panel while erase stays active. The erase sub-button is marked as the selected
            // option.
            case R.id.eraseButton:
                editorView.changeMode(EraserView.MODE_ERASE);
                if (eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }

                magicWandLayout.setVisibility(View.GONE);
                resetToolButtons();
                resetEraseSelection();

                eraseSubButton.setSelected(true);
                eraseButton.setBackgroundResource(R.drawable.btn_eraser_hover_er);

                break;
            case R.id.erase_sub_button:
                editorView.changeMode(EraserView.MODE_ERASE);
                resetEraseSelection();

                eraseSubButton.setSelected(true);
                break;
            case R.id.unerase_sub_button:
                editorView.changeMode(EraserView.MODE_UNERASE);
                resetEraseSelection();

                uneraseSubButton.setSelected(true);
                break;
            case R.id.brush_size_1_button:
                resetBrushSelection();

                // Brush sizes step 40, 60, 80 and 100, passed to EraserView.setBrushSize as they
                // are.
                editorView.setBrushSize(40);
                brushSize1Button.setSelected(true);
                break;

            case R.id.brush_size_2_button:
                resetBrushSelection();

                editorView.setBrushSize(60);
                brushSize2Button.setSelected(true);
                break;
            case R.id.brush_size_3_button:
                resetBrushSelection();

                editorView.setBrushSize(80);
                brushSize3Button.setSelected(true);
                break;
            case R.id.brush_size_4_button:
                resetBrushSelection();

                editorView.setBrushSize(100);
                brushSize4Button.setSelected(true);
                break;
            case R.id.magicButton:
                // Switches to magic remove and toggles the wand panel just as the erase button
                // toggles its own. The threshold also drops to 0, so each new wand session starts
                // from zero.
                editorView.changeMode(EraserView.MODE_MAGIC_REMOVE);
                if (magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }

                eraserLayout.setVisibility(View.GONE);
                resetToolButtons();
                resetMagicSelection();
                resetMagicThreshold();

                magicRemoveButton.setSelected(true);
                magicButton.setBackgroundResource(R.drawable.btn_magic_hoverl_er);

                break;
            case R.id.magic_remove_button:
                resetMagicSelection();

                magicRemoveButton.setSelected(true);
                editorView.changeMode(EraserView.MODE_MAGIC_REMOVE);
                // Changing between remove and restore resets the threshold to 0 as well, so a
                // threshold set for one is not carried into the other.
                resetMagicThreshold();
                break;
            case R.id.magic_restore_button:
                resetMagicSelection();

                magicRestoreButton.setSelected(true);
                editorView.changeMode(EraserView.MODE_MAGIC_RESTORE);
                resetMagicThreshold();
                break;
            case R.id.positionButton:
                editorView.changeMode(EraserView.MODE_POSITION);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                resetToolButtons();

                positionButton.setBackgroundResource(R.drawable.btn_zoom_hover_er);
                break;
            case R.id.restButton:

                showResetDialog(EraserActivity.this);

                break;
            case R.id.undoButton:

                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                editorView.undo();
                // Same logic as updateUndoState, written out inline.
                if (editorView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                updateRedoState();
                break;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                editorView.redo();
                updateUndoState();
                updateRedoState();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window features are requested before setContentView, which Android requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView (R.layout.activity_eraser);

        // FB ADS
        adView = new AdView(this, getString(R.string.FB_BANNER_EASY), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


        // Requires the intent to carry extras with "ImageUri" and "OrignalImageUri". A missing
        // bundle throws NullPointerException here.
        Bundle extras = getIntent().getExtras();
        contentResolver = getContentResolver();
        // When both picker flags are set, the extra is a file path turned into a file URI, and an
        // empty string becomes an empty URI. In the other branch the extra is parsed as a URI
        // string directly.
        if (ImagePickerActivity.autoChecked&&ImagePickerActivity.manualChecked) {
            // the extra holds a file path here
        if (Objects.equals(extras.getString("ImageUri"), "")) {
            imageUri = Uri.parse("");
        } else {
            imageUri = Uri.fromFile(new File(extras.getString("ImageUri")));
        }
        } else {
            imageUri = Uri.parse(extras.getString("ImageUri"));
        }
        originalImageUri = Uri.parse(extras.getString("OrignalImageUri"));

        editType = extras.getInt("isEditType", 2);
        try {
            // An empty URI string means there is no image to decode. The bitmap then comes from
            // the editor chosen by editType and is copied as mutable so edits do not touch that
            // editor's bitmap.
            if (!imageUri.toString().equals("")) {
                editBitmap = decodeBitmap(imageUri);
                if (editBitmap == null) {
                    throw new IOException("Cannot decode " + imageUri);
                }
            } else {
                if (editType == 2) {
                    editBitmap = AdvanceMainActivity.pendingBitmap;
                    editBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                } else if (editType == 1) {
                    editBitmap = NormalMainActivity.sourceBitmap;
                    editBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                } else {
                    editBitmap = PortraitMainActivity.pendingBitmap;
                    editBitmap = editBitmap.copy(editBitmap.getConfig(), true);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Result code 1234 with an empty intent reports the decode failure. The return stops
            // the layout code below from running on a null bitmap.
            setResult(1234, new Intent());
            finish();
            return;
        }


        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = prefs.edit();
            // "Help1" counts how often the help was shown automatically; it opens on first launch
            // only and is then stored as 1. Any failure here is ignored.
            int count = prefs.getInt("Help1", 0);
            if (count < 1) {
                showHelpDialog();
                editor.putInt("Help1", count + 1);
                editor.commit();
            }
        } catch (Exception e) {
        }

        mainLayout = findViewById(R.id.mainLayout);
        density = getResources().getDisplayMetrics().density;
        // The bars take 120 dp and 70 dp. At density 3 that is 360 and 210 px, which are removed
        // from the display height to get the drawing area.
        topBarHeight = (int) (120 * density);
        bottomBarHeight = (int) (70 * density);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;
        screenRatio = screenHeight / (double) screenWidth;
        imageRatio = editBitmap.getHeight() / (double) editBitmap.getWidth();

        // Fits the image inside the area while keeping its aspect ratio. Take a 1080x1770 area
        // (ratio 1.639): a 720x960 image (1.333) fills the width at 1080x1440. A 540x1200 image
        // (2.22) fills the height at 1770, with width (int)(1770 × 0.45) = 796.
        if (imageRatio < screenRatio) {
            imageWidth = screenWidth;
            imageHeight = (int) (imageWidth * (editBitmap.getHeight() / (double) editBitmap.getWidth()));
        } else {
            imageHeight = screenHeight;
            imageWidth = (int) (imageHeight * (editBitmap.getWidth() / (double) editBitmap.getHeight()));
        }

        // Scaling is done once here with filtering off, so the view always receives a bitmap of
        // exactly imageWidth by imageHeight.
        editBitmap = Bitmap.createScaledBitmap(editBitmap, imageWidth, imageHeight, false);

        editorView = new EraserView(this, editBitmap, imageWidth, imageHeight, screenWidth, screenHeight);
        editorView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        mainLayout.addView(editorView);

        // Called last because its final step reads editorView through updateRedoState, and
        // editorView is only assigned just above.
        initViews();

    }

    private ContentResolver contentResolver;

}
