// Stand-in for PyTorch Mobile's org.pytorch.Module (pytorch_android). No model is loaded or run:
// forward() takes a 1x3xHxW image tensor and returns a 1x1xHxW mask by a plain rule: pixels whose
// colour is far from the mean colour of the image's border are foreground (1.0), the others 0.0.
package org.pytorch;

public class Module {

    public static Module load(String modelPath) {
        return new Module();
    }

    public IValue forward(IValue... inputs) {
        Tensor input = inputs[0].toTensor();
        float[] x = input.getDataAsFloatArray();
        int h = (int) input.shape()[2], w = (int) input.shape()[3], plane = h * w;
        float[] mean = new float[3];
        int border = 0;
        for (int i = 0; i < plane; i++) {
            int px = i % w, py = i / w;
            if (px == 0 || py == 0 || px == w - 1 || py == h - 1) {
                for (int c = 0; c < 3; c++) mean[c] += x[c * plane + i];
                border++;
            }
        }
        float[] mask = new float[plane];
        for (int i = 0; i < plane; i++) {
            double d = 0;
            for (int c = 0; c < 3; c++) {
                double diff = x[c * plane + i] - mean[c] / border;
                d += diff * diff;
            }
            mask[i] = d > 0.25 ? 1f : 0f;
        }
        return IValue.from(Tensor.fromBlob(mask, new long[]{1, 1, h, w}));
    }
}
