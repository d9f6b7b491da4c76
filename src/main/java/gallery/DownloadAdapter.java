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
    int activeDownloads = 0;
    private Activity activity;
    com.bumptech.glide.request.RequestOptions placeholderOptions;
    private List frames;
    private int mode;


    public DownloadAdapter(Activity activity, List frames, int mode) {
        this.activity = activity;
        this.frames = frames;
        this.mode = mode;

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
        if (!frame.getThumb_paht().equals("null")) {
            Glide.with(activity)
                    .applyDefaultRequestOptions(placeholderOptions)
                    .load(Uri.parse(frame.getThumb_paht()))
                    .into(holder.thumbImage);
        }
        final String relativePath = File.separator + frame.getName();
        final String localPath = activity.getExternalFilesDir("/files") + relativePath;
        if (new File(localPath).exists()) {
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
        holder.thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AdvanceMainActivity.filterIndex = getMode(DownloadAdapter.this);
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

    static int getMode(DownloadAdapter downloadAdapter) {
        return downloadAdapter.mode;
    }

    static void queueDownload(DownloadAdapter downloadAdapter, int position, int id, String image_path, String filname, Activity context, ProgressBar progressBar, TextView progressText) {
        downloadAdapter.startDownload(position, id, image_path, filname, context, progressBar, progressText);
    }

    static void applyLocalFrame(DownloadAdapter downloadAdapter, Context context, String localpath) {
        downloadAdapter.loadFrameFromFile(context, localpath);
    }

    private void startDownload(int position, int id, String frameUrl, String fileName, Activity context, ProgressBar progressBar, TextView progressText) {
        String frameURIString = frameUrl;
        String frameFileName = fileName;
        DownloadManager.Request frameRequest = new DownloadManager.Request(Uri.parse(frameURIString));
        frameRequest.setAllowedNetworkTypes(3);
        frameRequest.setAllowedOverRoaming(false);
        frameRequest.allowScanningByMediaScanner();
        frameRequest.setNotificationVisibility(2);
        frameRequest.setDestinationInExternalFilesDir(activity, "/files", frameFileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
        long downloadID = downloadManager.enqueue(frameRequest);
        if (position == id) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // the counter is left unchanged
        activeDownloads = activeDownloads;
        (new Thread(new DownloadProgressPoller(this, downloadID, downloadManager, context, progressText, progressBar, frameFileName))).start();
    }

    private void loadFrameFromFile(Context context, String localPath) {
        URL url = null;

        try {
            url = new URL("file://" + localPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try (InputStream in = url.openConnection().getInputStream()) {
            AdvanceMainActivity.originalBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        AdvanceMainActivity.backgroundImageView.setBackgroundDrawable(new BitmapDrawable(AdvanceMainActivity.originalBitmap));
        activity.finish();
    }


    public class DownloadHolder extends RecyclerView.ViewHolder {
        public TextView progressText;
        public ProgressBar progressBar;
        public ImageView downloadIcon;
        ImageView thumbImage;

        public DownloadHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.thumb_img);
            downloadIcon = (ImageView) itemView.findViewById(R.id.ivDownload);
            progressBar = (ProgressBar) itemView.findViewById(R.id.proBar);
            progressText = (TextView) itemView.findViewById(R.id.tvProgress);
            placeholderOptions = new com.bumptech.glide.request.RequestOptions();
            placeholderOptions.placeholder(R.drawable.loading_default_image);
        }

    }
}
