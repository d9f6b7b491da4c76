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

/**
 * Shows the bundled thumbnails. Tapping one applies the matching full portrait to the shared main
 * screen and closes the host.
 */
public class BuiltInPortraitAdapter extends RecyclerView.Adapter {

    private FragmentActivity host;
    /**
     * Thumbnail i pairs with portraitIds[i], so reordering either array changes which portrait a
     * tap applies.
     */
    private Integer[] thumbnailIds = {
            Integer.valueOf(R.drawable.portrait_thumb_1), Integer.valueOf(R.drawable.portrait_thumb_2), Integer.valueOf(R.drawable.portrait_thumb_3),
            Integer.valueOf(R.drawable.portrait_thumb_4), Integer.valueOf(R.drawable.portrait_thumb_5), Integer.valueOf(R.drawable.portrait_thumb_6),
            Integer.valueOf(R.drawable.portrait_thumb_7), Integer.valueOf(R.drawable.portrait_thumb_8), Integer.valueOf(R.drawable.portrait_thumb_9),
            Integer.valueOf(R.drawable.portrait_thumb_10), Integer.valueOf(R.drawable.portrait_thumb_11), Integer.valueOf(R.drawable.portrait_thumb_12),
            Integer.valueOf(R.drawable.portrait_thumb_13), Integer.valueOf(R.drawable.portrait_thumb_14), Integer.valueOf(R.drawable.portrait_thumb_15),
            Integer.valueOf(R.drawable.portrait_thumb_16), Integer.valueOf(R.drawable.portrait_thumb_17), Integer.valueOf(R.drawable.portrait_thumb_18),
            Integer.valueOf(R.drawable.portrait_thumb_19), Integer.valueOf(R.drawable.portrait_thumb_20), Integer.valueOf(R.drawable.portrait_thumb_21),
            Integer.valueOf(R.drawable.portrait_thumb_22), Integer.valueOf(R.drawable.portrait_thumb_23), Integer.valueOf(R.drawable.portrait_thumb_24),
            Integer.valueOf(R.drawable.portrait_thumb_25), Integer.valueOf(R.drawable.portrait_thumb_26), Integer.valueOf(R.drawable.portrait_thumb_27),
            Integer.valueOf(R.drawable.portrait_thumb_28), Integer.valueOf(R.drawable.portrait_thumb_29), Integer.valueOf(R.drawable.portrait_thumb_30),
            Integer.valueOf(R.drawable.portrait_thumb_31), Integer.valueOf(R.drawable.portrait_thumb_32)

    };
    /**
     * Only the first thumbnailIds.length entries (32) are ever reached, so this array must stay at
     * least that long.
     */
    private Integer[] portraitIds = {
            Integer.valueOf(R.drawable.portrait_1), Integer.valueOf(R.drawable.portrait_2), Integer.valueOf(R.drawable.portrait_3),
            Integer.valueOf(R.drawable.portrait_4), Integer.valueOf(R.drawable.portrait_5), Integer.valueOf(R.drawable.portrait_6),
            Integer.valueOf(R.drawable.portrait_7), Integer.valueOf(R.drawable.portrait_8), Integer.valueOf(R.drawable.portrait_9),
            Integer.valueOf(R.drawable.portrait_10), Integer.valueOf(R.drawable.portrait_11), Integer.valueOf(R.drawable.portrait_12),
            Integer.valueOf(R.drawable.portrait_13), Integer.valueOf(R.drawable.portrait_14), Integer.valueOf(R.drawable.portrait_15),
            Integer.valueOf(R.drawable.portrait_16), Integer.valueOf(R.drawable.portrait_17), Integer.valueOf(R.drawable.portrait_18),
            Integer.valueOf(R.drawable.portrait_19), Integer.valueOf(R.drawable.portrait_20), Integer.valueOf(R.drawable.portrait_21),
            Integer.valueOf(R.drawable.portrait_22), Integer.valueOf(R.drawable.portrait_23), Integer.valueOf(R.drawable.portrait_24),
            Integer.valueOf(R.drawable.portrait_25), Integer.valueOf(R.drawable.portrait_26), Integer.valueOf(R.drawable.portrait_27),
            Integer.valueOf(R.drawable.portrait_28), Integer.valueOf(R.drawable.portrait_29), Integer.valueOf(R.drawable.portrait_30),
            Integer.valueOf(R.drawable.portrait_31), Integer.valueOf(R.drawable.portrait_32), Integer.valueOf(R.drawable.portrait_33)
    };

    public BuiltInPortraitAdapter(FragmentActivity host) {
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // Positions 0–31 come from the thumbnail count, and both arrays are indexed with them.
        return this.thumbnailIds.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindThumbnail((BuiltInViewHolder) viewHolder, i);
    }

    /**
     * Holders are recycled, so the listener is set again on every bind and captures this bind's
     * position.
     */
    public void bindThumbnail(BuiltInViewHolder normalViewHolder, final int i) {
        normalViewHolder.thumbnail.setImageResource(this.thumbnailIds[i].intValue());
        normalViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The built-in portraits always reset the filter index to 0, unlike downloaded
                // ones.
                PortraitMainActivity.currentFilter = 0;
                // The background and currentBitmap are set from two separate loads of the same
                // resource. Both must be done before finish(), so the main screen sees them when
                // it resumes.
                PortraitMainActivity.backgroundView.setBackgroundResource(portraitIds[i].intValue());
                PortraitMainActivity.currentBitmap = BitmapFactory.decodeResource(host.getResources(), portraitIds[i].intValue());
                host.finish();
            }
        });
    }

    @Override
    public BuiltInViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BuiltInViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.normal_portrait_thumbnail_cardview, viewGroup, false));
    }

    public class BuiltInViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public BuiltInViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.thumb_img);
        }
    }
}
