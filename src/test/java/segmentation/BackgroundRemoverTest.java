/*
 * Robolectric test of BackgroundRemover.removeBackground. A white 200x160 PNG with a blue square
 * is written to the cache dir and passed as a file Uri, together with a SegmentationModel loaded
 * from the u2netp.pt asset path. The result's corners must be transparent and its centre still
 * blue.
 */
package segmentation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRemoverTest {

    @Test
    public void removeBackground_makesBorderTransparent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        // Blue fills x 60-139 and y 40-119, so (100,80) lies inside it, while (10,10) and
        // (190,150) lie on white.
        canvas.clipRect(60, 40, 140, 120);
        canvas.drawColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the centre can be compared exactly with Color.BLUE.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        SegmentationModel model = new SegmentationModel(ModelAssets.assetFilePath(context, "u2netp.pt"));
        Bitmap result = BackgroundRemover.removeBackground(Uri.fromFile(file), context, model).getBitmap();

        assertEquals(200, result.getWidth());
        assertEquals(0, Color.alpha(result.getPixel(10, 10)));
        assertEquals(0, Color.alpha(result.getPixel(190, 150)));
        assertEquals(Color.BLUE, result.getPixel(100, 80));
    }
}
