package segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Cuts the main object out of a photo: the model's mask becomes the photo's transparency. Runs off the main thread. */
public class BackgroundRemover {

    /** Returns the photo at the uri with its background made transparent, or null when it can't be read. */
    public static BitmapDrawable removeBackground(Uri uri, Context context, SegmentationModel model) {
        Bitmap photo;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (photo == null) {
            return null;
        }
        float[] mask = model.predictMask(photo);
        int[] alpha = new int[mask.length];
        for (int i = 0; i < mask.length; i++) {
            alpha[i] = Color.argb(Math.round(Math.max(0f, Math.min(1f, mask[i])) * 255), 0, 0, 0);
        }
        Bitmap maskBitmap = Bitmap.createBitmap(alpha, SegmentationModel.SIZE, SegmentationModel.SIZE, Bitmap.Config.ARGB_8888);
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, photo.getWidth(), photo.getHeight(), true);

        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        return new BitmapDrawable(context.getResources(), result);
    }
}
