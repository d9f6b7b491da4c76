/*
 * Shows a fixed grid of bundled portrait thumbnails. A tap on one sets the matching full-size
 * drawable as the background of PortraitMainActivity, decodes it into that activity's shared
 * static bitmap and closes the hosting activity. RecyclerView creates holders through
 * onCreateViewHolder, and onBindViewHolder passes each holder to bindThumbnail, which sets the
 * image and installs the click handler. Both drawable arrays are read with the same position, so
 * entry n of one pairs with entry n of the other.
 */
package portrait.gallery;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;

public class BuiltInPortraitAdapter extends RecyclerView.Adapter {

    /**
     * Activity whose resources decode the chosen portrait; it is finished after a pick.
     */
    private FragmentActivity host;
    /**
     * These are drawn in the grid, and the length of this array alone sets the item count.
     */
    private Integer[] thumbnailIds = {
            R.drawable.portrait_thumb_1, R.drawable.portrait_thumb_2, R.drawable.portrait_thumb_3,
            R.drawable.portrait_thumb_4, R.drawable.portrait_thumb_5, R.drawable.portrait_thumb_6,
            R.drawable.portrait_thumb_7, R.drawable.portrait_thumb_8, R.drawable.portrait_thumb_9,
            R.drawable.portrait_thumb_10, R.drawable.portrait_thumb_11, R.drawable.portrait_thumb_12,
            R.drawable.portrait_thumb_13, R.drawable.portrait_thumb_14, R.drawable.portrait_thumb_15,
            R.drawable.portrait_thumb_16, R.drawable.portrait_thumb_17, R.drawable.portrait_thumb_18,
            R.drawable.portrait_thumb_19, R.drawable.portrait_thumb_20, R.drawable.portrait_thumb_21,
            R.drawable.portrait_thumb_22, R.drawable.portrait_thumb_23, R.drawable.portrait_thumb_24,
            R.drawable.portrait_thumb_25, R.drawable.portrait_thumb_26, R.drawable.portrait_thumb_27,
            R.drawable.portrait_thumb_28, R.drawable.portrait_thumb_29, R.drawable.portrait_thumb_30,
            R.drawable.portrait_thumb_31, R.drawable.portrait_thumb_32

    };
    /**
     * Full-size images, indexed by the position of the thumbnail that was tapped; for example,
     * tapping position 4 loads portraitIds[4].
     */
    private Integer[] portraitIds = {
            R.drawable.portrait_1, R.drawable.portrait_2, R.drawable.portrait_3,
            R.drawable.portrait_4, R.drawable.portrait_5, R.drawable.portrait_6,
            R.drawable.portrait_7, R.drawable.portrait_8, R.drawable.portrait_9,
            R.drawable.portrait_10, R.drawable.portrait_11, R.drawable.portrait_12,
            R.drawable.portrait_13, R.drawable.portrait_14, R.drawable.portrait_15,
            R.drawable.portrait_16, R.drawable.portrait_17, R.drawable.portrait_18,
            R.drawable.portrait_19, R.drawable.portrait_20, R.drawable.portrait_21,
            R.drawable.portrait_22, R.drawable.portrait_23, R.drawable.portrait_24,
            R.drawable.portrait_25, R.drawable.portrait_26, R.drawable.portrait_27,
            R.drawable.portrait_28, R.drawable.portrait_29, R.drawable.portrait_30,
            R.drawable.portrait_31, R.drawable.portrait_32, R.drawable.portrait_33
    };

    public BuiltInPortraitAdapter(FragmentActivity host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // The count comes from the thumbnails only, so bound positions run from 0 to 31.
        return this.thumbnailIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always returns a BuiltInViewHolder.
        bindThumbnail((BuiltInViewHolder) viewHolder, position);
    }

    public void bindThumbnail(BuiltInViewHolder holder, final int position) {
        holder.thumbnail.setImageResource(this.thumbnailIds[position]);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category 0 marks the built-in set; the download adapter writes its own selection
                // value here instead.
                PortraitMainActivity.selectedCategoryIndex = 0;
                // backgroundView is a static field of PortraitMainActivity and must be non-null
                // when a tap arrives, or this line throws.
                PortraitMainActivity.backgroundView.setBackgroundResource(portraitIds[position]);
                PortraitMainActivity.currentBitmap = BitmapFactory.decodeResource(host.getResources(), portraitIds[position]);
                // Finishing comes last, after the shared view and bitmap both hold the chosen
                // portrait.
                host.finish();
            }
        });
    }

    @Override
    public BuiltInViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BuiltInViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.normal_portrait_thumbnail_cardview, viewGroup, false));
    }

    public class BuiltInViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public BuiltInViewHolder(View view) {
            super(view);
            // thumb_img must exist in normal_portrait_thumbnail_cardview, or thumbnail is null and
            // bindThumbnail throws.
            this.thumbnail = view.findViewById(R.id.thumb_img);
        }
    }
}
