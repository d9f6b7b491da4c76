package segmentation;

import android.graphics.Bitmap;

import org.pytorch.IValue;
import org.pytorch.Module;
import org.pytorch.Tensor;
import org.pytorch.torchvision.TensorImageUtils;

/** The U2-Net (u2netp) salient object model run with PyTorch Mobile. */
public class SegmentationModel {

    /** The model's input and output side, in pixels. */
    public static final int SIZE = 320;

    private final Module module;

    public SegmentationModel(String modelPath) {
        module = Module.load(modelPath);
    }

    /** Returns the saliency mask of the bitmap: SIZE x SIZE values, 1 for the object, 0 for the background. */
    public float[] predictMask(Bitmap bitmap) {
        Bitmap input = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
        Tensor tensor = TensorImageUtils.bitmapToFloat32Tensor(input,
                TensorImageUtils.TORCHVISION_NORM_MEAN_RGB, TensorImageUtils.TORCHVISION_NORM_STD_RGB);
        return module.forward(IValue.from(tensor)).toTensor().getDataAsFloatArray();
    }
}
