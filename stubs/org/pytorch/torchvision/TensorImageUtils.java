// Stand-in for PyTorch Mobile's org.pytorch.torchvision.TensorImageUtils (pytorch_android_torchvision):
// a bitmap to a normalized 1x3xHxW float tensor.
package org.pytorch.torchvision;

import android.graphics.Bitmap;

import org.pytorch.Tensor;

public final class TensorImageUtils {

    public static float[] TORCHVISION_NORM_MEAN_RGB = new float[]{0.485f, 0.456f, 0.406f};
    public static float[] TORCHVISION_NORM_STD_RGB = new float[]{0.229f, 0.224f, 0.225f};

    /**
     * Unlike PyTorch's version, mean and std lengths go unchecked, so short arrays throw an index
     * error, not IllegalArgumentException.
     */
    public static Tensor bitmapToFloat32Tensor(Bitmap bitmap, float[] normMeanRGB, float[] normStdRGB) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), plane = w * h;
        int[] pixels = new int[plane];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] data = new float[3 * plane];
        for (int i = 0; i < plane; i++) {
            data[i] = (((pixels[i] >> 16) & 0xff) / 255f - normMeanRGB[0]) / normStdRGB[0];
            data[plane + i] = (((pixels[i] >> 8) & 0xff) / 255f - normMeanRGB[1]) / normStdRGB[1];
            data[2 * plane + i] = ((pixels[i] & 0xff) / 255f - normMeanRGB[2]) / normStdRGB[2];
        }
        return Tensor.fromBlob(data, new long[]{1, 3, h, w});
    }
}
