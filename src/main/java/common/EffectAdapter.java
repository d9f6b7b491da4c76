package common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.ShapeActivity;

/**
 * Lists the colour effects of the shape screen. A tap draws the photo through the effect's colour
 * matrix and shows the result in the preview. Effects replace each other instead of stacking:
 * while the working bitmap is still the last result, the next effect starts from the bitmap that
 * result was made from.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {
    private String[] effectNames = new String[]{"None", "Gray", "Sepia", "Invert", "Warm"};
    private float[][] effectMatrices = new float[][]{
            null,
            {0.299F, 0.587F, 0.114F, 0, 0, 0.299F, 0.587F, 0.114F, 0, 0, 0.299F, 0.587F, 0.114F, 0, 0, 0, 0, 0, 1, 0},
            {0.393F, 0.769F, 0.189F, 0, 0, 0.349F, 0.686F, 0.168F, 0, 0, 0.272F, 0.534F, 0.131F, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            {1.2F, 0, 0, 0, 0, 0, 1.05F, 0, 0, 0, 0, 0, 0.8F, 0, 0, 0, 0, 0, 1, 0}};
    private ShapeActivity activity;
    private Bitmap sourceBitmap;
    private Bitmap lastResult;

    public EffectAdapter(ShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return effectNames.length;
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, final int position) {
        holder.effectName.setText(effectNames[position]);
        holder.effectName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShapeActivity.workingBitmap != lastResult) {
                    sourceBitmap = ShapeActivity.workingBitmap;
                }
                lastResult = applyEffect(sourceBitmap, effectMatrices[position]);
                ShapeActivity.workingBitmap = lastResult;
                ShapeActivity.imagePreview.setImageBitmap(lastResult);
            }
        });
    }

    /**
     * Returns a new mutable bitmap: a plain copy when values is null, else the source drawn through
     * the 4x5 colour matrix values.
     */
    private static Bitmap applyEffect(Bitmap source, float[] values) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (values != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(values)));
        }
        new Canvas(result).drawBitmap(source, 0.0F, 0.0F, paint);
        return result;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        textView.setGravity(Gravity.CENTER);
        return new EffectHolder(textView);
    }

    public static class EffectHolder extends RecyclerView.ViewHolder {
        TextView effectName;

        public EffectHolder(TextView itemView) {
            super(itemView);
            effectName = itemView;
        }
    }
}
