/*
 * Shows downloadable frames in a grid, loading each thumbnail through Glide and showing a download
 * icon while the frame's file is absent from the app's external "files" directory. A tap either
 * applies that file, storing the decoded bitmap in AdvanceMainActivity's static fields and
 * finishing the hosting activity, or enqueues a DownloadManager request to the same path and
 * starts a DownloadProgressPoller thread. The poller posts ProgressUpdateRunnable and
 * DownloadCompleteRunnable back to the UI thread, and the completion runnable reuses
 * applyLocalFrame. The package-level static helpers let the click listener and those classes reach
 * the adapter's private state.
 */
package gallery;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0 and is never changed in this class; DownloadCompleteRunnable tests it to decide
     * whether to apply a finished file.
     */
    int activeDownloads = 0;
    private Activity activity;
    /**
     * Shared by every holder: each DownloadHolder constructor replaces it with options carrying
     * the loading placeholder, and bindFrame hands it to Glide.
     */
    com.bumptech.glide.request.RequestOptions placeholderOptions;
    /**
     * Raw list whose elements are cast to Frames in bindFrame; its size is the item count.
     */
    private List frames;
    /**
     * Copied into AdvanceMainActivity.selectedCategoryIndex on every tap of an item.
     */
    private int category;


    public DownloadAdapter(Activity activity, List frames, int category) {
        this.activity = activity;
        this.frames = frames;
        this.category = category;

    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFrame((DownloadAdapter.DownloadHolder) holder, position);
    }

    public void bindFrame(final DownloadAdapter.DownloadHolder holder, final int position) {
        Frames frame = (Frames) frames.get(position);
        // The literal text "null", not a null reference, marks a frame without a thumbnail, and
        // Glide is then skipped for this holder.
        if (!frame.getThumb_paht().equals("null")) {
            Glide.with(activity)
                    .applyDefaultRequestOptions(placeholderOptions)
                    .load(Uri.parse(frame.getThumb_paht()))
                    .into(holder.thumbImage);
        }
        // The leading separator lets plain concatenation build a full path, so a name "f1.png"
        // gives "<external files dir>/f1.png"; the same relative path becomes the DownloadManager
        // destination and the poller's fileName, so all three refer to one file.
        final String relativePath = File.separator + frame.getName();
        final String localPath = activity.getExternalFilesDir("/files") + relativePath;
        // Both branches set the icon because holders are recycled and a stale visibility from
        // another item must be overwritten.
        if (new File(localPath).exists()) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Written before either branch, so it changes even when the tap does nothing else.
                AdvanceMainActivity.selectedCategoryIndex = getCategory(DownloadAdapter.this);
                // Existence is checked again at tap time rather than reused from binding, since a
                // download may have finished in between.
                if (new File(localPath).exists()) {
                    // only apply once no download is showing progress for this item
                    if (holder.progressText.getVisibility() == View.GONE) {
                        applyLocalFrame(DownloadAdapter.this, getActivity(DownloadAdapter.this), localPath);
                    }
                } else if (holder.progressText.getVisibility() == View.GONE) {
                    // no second download while this item's download is showing progress
                    queueDownload(DownloadAdapter.this, position, frame.getId(), frame.getImage_path(), relativePath, getActivity(DownloadAdapter.this), holder.progressBar,
                            holder.progressText);
                    holder.downloadIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public DownloadAdapter.DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hd_adv_thumbnail_cardview, parent, false);
        return new DownloadAdapter.DownloadHolder(view);
    }

    static Activity getActivity(DownloadAdapter downloadAdapter) {
        return downloadAdapter.activity;
    }

    static int getCategory(DownloadAdapter downloadAdapter) {
        return downloadAdapter.category;
    }

    /**
     * fileName here is the relative path with its leading separator, not a bare name.
     */
    static void queueDownload(DownloadAdapter downloadAdapter, int position, int id, String imageUrl, String fileName, Activity context, ProgressBar progressBar, TextView progressText) {
        downloadAdapter.startDownload(position, id, imageUrl, fileName, context, progressBar, progressText);
    }

    static void applyLocalFrame(DownloadAdapter downloadAdapter, Context context, String localPath) {
        downloadAdapter.loadFrameFromFile(context, localPath);
    }

    /**
     * Enqueues a request allowed over mobile or Wi-Fi but not roaming, with no visible
     * notification, and returns at once; the transfer runs in DownloadManager and the poller
     * thread tracks it by the returned id.
     */
    private void startDownload(int position, int id, String frameUrl, String fileName, Activity context, ProgressBar progressBar, TextView progressText) {
        DownloadManager.Request frameRequest = new DownloadManager.Request(Uri.parse(frameUrl));
        frameRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        frameRequest.setAllowedOverRoaming(false);
        frameRequest.allowScanningByMediaScanner();
        frameRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        frameRequest.setDestinationInExternalFilesDir(activity, "/files", fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long downloadID = downloadManager.enqueue(frameRequest);
        // Progress views are shown only when the adapter position equals the frame id: position 3
        // with id 3 shows them, position 3 with id 7 hides them.
        if (position == id) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        (new Thread(new DownloadProgressPoller(this, downloadID, downloadManager, context, progressText, progressBar, fileName))).start();
    }

    private void loadFrameFromFile(Context context, String localPath) {
        URL url = null;

        try {
            url = new URL("file://" + localPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try (InputStream in = url.openConnection().getInputStream()) {
            // BitmapFactory.decodeStream returns null for data it cannot decode, and that null is
            // stored as is.
            AdvanceMainActivity.originalBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        AdvanceMainActivity.backgroundImageView.setBackgroundDrawable(new BitmapDrawable(AdvanceMainActivity.originalBitmap));
        activity.finish();
    }


    /**
     * An inner class, so its constructor can write the adapter's placeholderOptions.
     */
    public class DownloadHolder extends RecyclerView.ViewHolder {
        public TextView progressText;
        public ProgressBar progressBar;
        public ImageView downloadIcon;
        ImageView thumbImage;

        public DownloadHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.thumb_img);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            progressBar = itemView.findViewById(R.id.proBar);
            progressText = itemView.findViewById(R.id.tvProgress);
            placeholderOptions = new com.bumptech.glide.request.RequestOptions();
            placeholderOptions.placeholder(R.drawable.loading_default_image);
        }

    }
}
