package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The editors' filters, in the order of the filter strip; position 0 leaves the photo as it is.
 */
public final class FilterFactory {
    static final String[] NAMES = {"Normal", "Gray", "Sepia", "Invert", "Contrast", "Bright", "Poster", "Sketch", "Vignette"};

    private FilterFactory() {
    }

    public static GPUImageFilter createFilter(Context context, int position) {
        switch (position) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2:
                return new GPUImageSepiaToneFilter();
            case 3:
                return new GPUImageColorInvertFilter();
            case 4:
                return new GPUImageContrastFilter(2.0f);
            case 5:
                return new GPUImageBrightnessFilter(0.3f);
            case 6:
                return new GPUImagePosterizeFilter();
            case 7:
                return new GPUImageSketchFilter();
            case 8:
                return new GPUImageVignetteFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
