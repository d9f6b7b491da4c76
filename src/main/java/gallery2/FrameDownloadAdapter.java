/*
 * Binds frame thumbnails into a grid and turns a tap into either applying a local file or
 * downloading it. A tap on an existing file decodes it as the background of NormalMainActivity and
 * finishes the activity. Otherwise enqueueDownload hands the image URL to DownloadManager, raises
 * activeDownloads, and starts a DownloadProgressPoller thread that reports back through UI-thread
 * tasks. When a completion brings the count back to zero, that download's file is applied. Both
 * the binding code and the completion task build the path the same way: the external files dir
 * "/files" plus a separator and the frame name.
 */
package gallery2;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FrameDownloadAdapter extends RecyclerView.Adapter {

    private List<Frames> frames;
    private Activity activity;
    /**
     * Copied into NormalMainActivity.selectedCategoryIndex on every thumbnail tap.
     */
    private int category;
    /**
     * Downloads enqueued and not yet reported complete, failed or removed. enqueueDownload,
     * DownloadCompleteTask and DownloadProgressPoller change it on the UI thread.
     */
    int activeDownloads = 0;

    public FrameDownloadAdapter(Activity activity, List<Frames> frames, int category) {
        this.activity = activity;
        this.frames = frames;
        this.category = category;
    }

    @Override public ThumbnailHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the RecyclerView attaches item views itself.
        final View view = layoutInflater.inflate(R.layout.hd_thumbnail_cardview,parent,false);
        return new ThumbnailHolder(view);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       FrameDownloadAdapter.ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        bindThumbnail(thumbnailHolder, position);
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
         public ProgressBar progressBar;
         public TextView progressText;
       public ImageView downloadButton;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            this.thumbImage =  itemView.findViewById(R.id.thumb_img);
            this.downloadButton = itemView.findViewById(R.id.ivDownload);
            this.progressBar =  itemView.findViewById(R.id.proBar);
            this.progressText =  itemView.findViewById(R.id.tvProgress);
            // Each new holder replaces the adapter-wide requestOptions with a fresh one carrying
            // the loading placeholder, and bindThumbnail reads that shared field.
            requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.loading_default_image);
        }
    }

    RequestOptions requestOptions;

    public void bindThumbnail(final ThumbnailHolder holder, final int position) {
        final Frames frame = frames.get(position);
        // A thumbnail path equal to the literal string "null" skips the Glide load, so the image
        // view keeps whatever it last showed.
        if (!frame.getThumb_paht().equals("null")) {
            Glide.with(activity).applyDefaultRequestOptions(requestOptions).load(android.net.Uri.parse(frame.getThumb_paht())).into(holder.thumbImage);
        }

        // The leading separator makes the concatenation below a child path. For example, name
        // "a.png" gives "<external files dir>/a.png", which is where enqueueDownload stores the
        // download.
        String fileName = File.separator + frame.getName();
        final String filePath = activity.getExternalFilesDir("/files") + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
        }

        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                NormalMainActivity.selectedCategoryIndex=getCategory();
                File file = new File(filePath);
                if (file.exists()) {
                 // apply only when no download progress is showing for this item
                 if ( holder.progressText.getVisibility() == View.GONE) {
                        setWallpaperFromFile(getActivity(), filePath );
                    }
                } else if (holder.progressText.getVisibility() == View.GONE) {
                    // Starts the download, unless this item's download is already showing
                    // progress, and hides the button, which stays hidden until the row is bound
                    // again.
                    startDownload(FrameDownloadAdapter.this, position, frame.getId(), frame.getImage_path(), fileName, getActivity(),  holder.progressBar, holder.progressText);
                    holder.downloadButton.setVisibility(View.GONE);
                }
            }
        });

    }

    private void setWallpaperFromFile(Context context, String filePath) {
         String imagePath = "file://"+filePath;
        Bitmap bitmap=null;
        URL url = null;
        try {
            url = new URL(imagePath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try (InputStream in = url.openConnection().getInputStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        NormalMainActivity.backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        getActivity().finish();
    }

    Activity getActivity() {
        return activity;
    }

    int getCategory() {
        return category;
    }

    /**
     * Static entry used by the click listener to start a download through this adapter.
     */
    static void startDownload(FrameDownloadAdapter frameDownloadAdapter, int position, int frameId, String imagePath, String fileName, Activity activity, ProgressBar progressBar, TextView progressText) {
         frameDownloadAdapter.enqueueDownload(position, frameId, imagePath, fileName, activity, progressBar, progressText);
    }

    /**
     * Static entry used by DownloadCompleteTask to apply the finished file.
     */
    static void applyWallpaper(FrameDownloadAdapter frameDownloadAdapter, Context context, String filePath) {
         frameDownloadAdapter.setWallpaperFromFile(context,filePath);
    }

    private void enqueueDownload(int position, int id, String imagePath, String fileName, Activity activity, ProgressBar progressBar, TextView progressText) {
        Uri imageUri = Uri.parse(imagePath);
        DownloadManager.Request request = new DownloadManager.Request(imageUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        // No system notification is shown, so the row's progress views are the only sign of the
        // download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // Saves into the same external files dir "/files" under fileName, so the next bind finds
        // the file and hides the download button.
        request.setDestinationInExternalFilesDir(this.activity, "/files", fileName);
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);
        // Progress views are shown only when the adapter position equals the frame id. For
        // example, frame id 3 at position 3 shows them; otherwise they are hidden while the poller
        // still updates them.
        if (position==id){
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);}else{
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);}
        // Counted before the poller thread starts, so no completion can decrement the count before
        // this download is included.
        activeDownloads++;
        Thread thread = new Thread(new DownloadProgressPoller(this, downloadId, downloadManager, activity, progressText, progressBar, fileName));
        thread.start();
    }

}
