/*
 * Renders the trimmed input as white 96 px text on a transparent bitmap cropped to the text's
 * bounds and returns it as PNG bytes under the "result" extra. Empty or whitespace-only input
 * shows a message and keeps the screen open.
 */
package com.dalvaria.nature.photo.frame.Text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvaria.nature.photo.frame.R;

import java.io.ByteArrayOutputStream;

/**
 * Turns the typed words into a sticker: done returns the PNG bytes of the words, drawn on a
 * transparent bitmap just large enough for them, as the extra "result".
 */
public class TextActivity extends Activity implements View.OnClickListener {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = findViewById(R.id.text_input);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String words = textInput.getText().toString().trim();
        if (words.isEmpty()) {
            Toast.makeText(this, R.string.no_text, Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(96);
        Rect bounds = new Rect();
        // getTextBounds measures from the baseline at the origin, so top is negative; drawing at
        // (-left, -top) puts the ink's top-left at the bitmap's corner. Example: bounds (3, -70,
        // 200, 20) give a 197x90 bitmap and a draw at (-3, 70).
        paint.getTextBounds(words, 0, words.length(), bounds);
        // At least 1 px each way, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(words, -bounds.left, -bounds.top, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        setResult(RESULT_OK, new Intent().putExtra("result", png.toByteArray()));
        finish();
    }
}
