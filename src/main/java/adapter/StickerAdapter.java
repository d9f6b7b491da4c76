/*
 * Shows six built-in sticker drawables as thumbnails in a RecyclerView. On a tap, it passes the
 * chosen drawable to a static add method on one of three editor screens, then finishes the hosting
 * activity. The adapter keeps no selection state. The resource array serves as the item count and
 * as the lookup table for both binding and clicks.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;

/**
 * The built-in stickers; a tap adds one to the editor that appType names (1 normal, 2 advance,
 * otherwise portrait) and closes the screen.
 */
public class StickerAdapter extends RecyclerView.Adapter {
    private final FragmentActivity activity;
    private final int appType;
    /**
     * Item positions index straight into this array, so its order is the on-screen order and its
     * length is what getItemCount reports.
     */
    private final int[] stickerIds = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6};

    public StickerAdapter(FragmentActivity activity, int appType) {
        this.activity = activity;
        this.appType = appType;
    }

    @Override
    public int getItemCount() {
        return stickerIds.length;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_cardview, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns StickerHolder. The listener
        // captures position at bind time, and each tap loads the drawable afresh from resources
        // instead of reusing the thumbnail's.
        ImageView thumbImage = ((StickerHolder) holder).thumbImage;
        thumbImage.setImageResource(stickerIds[position]);
        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appType == 1) {
                    NormalMainActivity.addStickerFromDrawable(activity.getResources().getDrawable(stickerIds[position]));
                } else if (appType == 2) {
                    AdvanceMainActivity.addStickerDrawable(activity.getResources().getDrawable(stickerIds[position]));
                } else {
                    PortraitMainActivity.addStickerDrawable(activity.getResources().getDrawable(stickerIds[position]));
                }
                activity.finish();
            }
        });
    }

    public class StickerHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        public StickerHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_img);
        }
    }
}
