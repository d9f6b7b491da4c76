/*
 * Shows the shape drawables as 64 dp thumbnails in a list. Tapping one decodes that drawable into
 * ShapeActivity's static shapeBitmap and sets it as the background of ShapeActivity's static
 * frameLayout. The shape screen then reads the chosen shape from that shared state.
 */
package common;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.ShapeActivity;
import com.dalvaria.nature.photo.frame.R;

/**
 * Lists the shape masks of the shape screen. A tap makes the mask the one the photo is cut with
 * and shows it over the photo in the frame layout.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeHolder> {
    private Integer[] shapeIds = new Integer[]{R.drawable.shape_1, R.drawable.shape_2, R.drawable.shape_3, R.drawable.shape_4, R.drawable.shape_5, R.drawable.shape_6};
    private ShapeActivity activity;

    public ShapeAdapter(ShapeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return shapeIds.length;
    }

    @Override
    public void onBindViewHolder(ShapeHolder holder, final int position) {
        // The click listener is replaced on every bind, so a recycled row always selects the
        // drawable it now shows.
        holder.shapeImage.setImageResource(shapeIds[position]);
        holder.shapeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decoded again on each tap, at the resource's density-scaled size.
                ShapeActivity.shapeBitmap = BitmapFactory.decodeResource(activity.getResources(), shapeIds[position]);
                ShapeActivity.frameLayout.setBackgroundResource(shapeIds[position]);
            }
        });
    }

    @Override
    public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // Padding is a sixteenth of the side: at density 2 the cell is 128 px with 8 px on each
        // side.
        imageView.setPadding(size / 16, size / 16, size / 16, size / 16);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ShapeHolder(imageView);
    }

    public static class ShapeHolder extends RecyclerView.ViewHolder {
        ImageView shapeImage;

        public ShapeHolder(ImageView itemView) {
            super(itemView);
            shapeImage = itemView;
        }
    }
}
