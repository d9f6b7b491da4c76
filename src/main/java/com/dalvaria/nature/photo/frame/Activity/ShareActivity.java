/*
 * Shows the picture at the file path passed in the "ImageUri" extra and, when the share button is
 * tapped, offers it to other apps through a chooser, using a content URI from a FileProvider.
 */
package com.dalvaria.nature.photo.frame.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dalvaria.nature.photo.frame.R;

import java.io.File;

/**
 * Shows a saved picture (its path in "ImageUri") and shares it with ACTION_SEND.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The extra is read as a plain file path; if it is missing, the File constructor throws.
        imageFile = new File(getIntent().getStringExtra("ImageUri"));
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The authority is the package name plus ".fileprovider", so a provider with that
        // authority must cover this file's folder or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app open the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
