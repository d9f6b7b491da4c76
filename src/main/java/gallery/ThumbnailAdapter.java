/*
 * Lists built-in background images from drawable resources in a grid. Each item shows a thumbnail
 * and, when tapped, puts the matching full-size image onto AdvanceMainActivity's shared static
 * background view and bitmap, resets the selected category to 0 and finishes the hosting activity.
 * The thumbnail and full-size arrays are parallel, so an item's position picks the same entry from
 * both, and nothing is downloaded or read from files here.
 */
package gallery;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.R;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    /**
     * Thumbnail drawables, 64 entries; its length sets the item count, and entry i pairs with
     * entry i of imageIds.
     */
    private Integer[] thumbnailIds = new Integer[]{R.drawable.thumb_nature_bg_1, R.drawable.thumb_nature_bg_2, R.drawable.thumb_nature_bg_3, R.drawable.thumb_nature_bg_4, R.drawable.thumb_nature_bg_5, R.drawable.thumb_nature_bg_6, R.drawable.thumb_nature_bg_7, R.drawable.thumb_nature_bg_8, R.drawable.thumb_nature_bg_9, R.drawable.thumb_nature_bg_10, R.drawable.thumb_nature_bg_11, R.drawable.thumb_nature_bg_12, R.drawable.thumb_nature_bg_13, R.drawable.thumb_nature_bg_14, R.drawable.thumb_nature_bg_15, R.drawable.thumb_nature_bg_16, R.drawable.thumb_nature_bg_17, R.drawable.thumb_nature_bg_18, R.drawable.thumb_nature_bg_19, R.drawable.thumb_nature_bg_20, R.drawable.thumb_nature_bg_21, R.drawable.thumb_nature_bg_22, R.drawable.thumb_nature_bg_23, R.drawable.thumb_nature_bg_24, R.drawable.thumb_nature_bg_25, R.drawable.thumb_nature_bg_26, R.drawable.thumb_nature_bg_27, R.drawable.thumb_nature_bg_28, R.drawable.thumb_nature_bg_29, R.drawable.thumb_nature_bg_30, R.drawable.thumb_nature_bg_31, R.drawable.thumb_nature_bg_32, R.drawable.thumb_nature_bg_33, R.drawable.thumb_nature_bg_34, R.drawable.thumb_nature_bg_35, R.drawable.thumb_nature_bg_36, R.drawable.thumb_nature_bg_37, R.drawable.thumb_nature_bg_38, R.drawable.thumb_nature_bg_39, R.drawable.thumb_nature_bg_40, R.drawable.thumb_nature_bg_41, R.drawable.thumb_nature_bg_42, R.drawable.thumb_nature_bg_43, R.drawable.thumb_nature_bg_44, R.drawable.thumb_nature_bg_45, R.drawable.thumb_nature_bg_46, R.drawable.thumb_nature_bg_47, R.drawable.thumb_nature_bg_48, R.drawable.thumb_nature_bg_49, R.drawable.thumb_nature_bg_50, R.drawable.thumb_nature_bg_51, R.drawable.thumb_nature_bg_52, R.drawable.thumb_nature_bg_53, R.drawable.thumb_nature_bg_54, R.drawable.thumb_nature_bg_55, R.drawable.thumb_nature_bg_56, R.drawable.thumb_nature_bg_57, R.drawable.thumb_nature_bg_58, R.drawable.thumb_nature_bg_59, R.drawable.thumb_nature_bg_60, R.drawable.thumb_nature_bg_61, R.drawable.thumb_nature_bg_62, R.drawable.thumb_nature_bg_63, R.drawable.thumb_nature_bg_64};
    /**
     * Full-size drawables in the same order, also 64 entries; an image added to one array must go
     * at the same index in the other, or a tap shows the wrong image or indexes past the end.
     */
    private Integer[] imageIds = new Integer[]{R.drawable.nature_bg_1, R.drawable.nature_bg_2, R.drawable.nature_bg_3, R.drawable.nature_bg_4, R.drawable.nature_bg_5, R.drawable.nature_bg_6, R.drawable.nature_bg_7, R.drawable.nature_bg_8, R.drawable.nature_bg_9, R.drawable.nature_bg_10, R.drawable.nature_bg_11, R.drawable.nature_bg_12, R.drawable.nature_bg_13, R.drawable.nature_bg_14, R.drawable.nature_bg_15, R.drawable.nature_bg_16, R.drawable.nature_bg_17, R.drawable.nature_bg_18, R.drawable.nature_bg_19, R.drawable.nature_bg_20, R.drawable.nature_bg_21, R.drawable.nature_bg_22, R.drawable.nature_bg_23, R.drawable.nature_bg_24, R.drawable.nature_bg_25, R.drawable.nature_bg_26, R.drawable.nature_bg_27, R.drawable.nature_bg_28, R.drawable.nature_bg_29, R.drawable.nature_bg_30, R.drawable.nature_bg_31, R.drawable.nature_bg_32, R.drawable.nature_bg_33, R.drawable.nature_bg_34, R.drawable.nature_bg_35, R.drawable.nature_bg_36, R.drawable.nature_bg_37, R.drawable.nature_bg_38, R.drawable.nature_bg_39, R.drawable.nature_bg_40, R.drawable.nature_bg_41, R.drawable.nature_bg_42, R.drawable.nature_bg_43, R.drawable.nature_bg_44, R.drawable.nature_bg_45, R.drawable.nature_bg_46, R.drawable.nature_bg_47, R.drawable.nature_bg_48, R.drawable.nature_bg_49, R.drawable.nature_bg_50, R.drawable.nature_bg_51, R.drawable.nature_bg_52, R.drawable.nature_bg_53, R.drawable.nature_bg_54, R.drawable.nature_bg_55, R.drawable.nature_bg_56, R.drawable.nature_bg_57, R.drawable.nature_bg_58, R.drawable.nature_bg_59, R.drawable.nature_bg_60, R.drawable.nature_bg_61, R.drawable.nature_bg_62, R.drawable.nature_bg_63, R.drawable.nature_bg_64};
    /**
     * Its resources decode the chosen bitmap, and it is finished after a pick.
     */
    private FragmentActivity activity;

    public ThumbnailAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return thumbnailIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindThumbnail((ThumbnailAdapter.ThumbnailHolder) holder, position);
    }

    /**
     * The listener is replaced on every bind because holders are recycled, and it captures the
     * position of the item bound last.
     */
    public void bindThumbnail(ThumbnailHolder holder, final int position) {
        holder.thumbImage.setImageResource(this.thumbnailIds[position]);
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // DownloadAdapter writes its own category here instead; 0 matches the position
                // where TabPagerAdapter places ThumbnailFragment.
                AdvanceMainActivity.selectedCategoryIndex = 0;
                // The view's background and originalBitmap both come from the same full-size
                // resource, so the shown image and the stored bitmap agree.
                AdvanceMainActivity.backgroundImageView.setBackgroundResource(ThumbnailAdapter.this.imageIds[position]);
                // The full-size resource is decoded at tap time on the UI thread.
                AdvanceMainActivity.originalBitmap = BitmapFactory.decodeResource(ThumbnailAdapter.this.activity.getResources(), ThumbnailAdapter.this.imageIds[position]);
                // Finishing happens only after both static fields hold the new image, the same end
                // step loadFrameFromFile takes in DownloadAdapter.
                ThumbnailAdapter.this.activity.finish();
            }
        });
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each item is inflated from thumbnail_cardview, whose thumb_img view the holder looks up
        // once.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_cardview, parent, false);
        return new ThumbnailHolder(view);
    }

    /**
     * Caches the item's ImageView so bindThumbnail needs no lookup on each bind.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_img);
        }

    }

}
