/*
 * Shows frame thumbnails in a RecyclerView and, on a tap, either applies a frame image already
 * saved on external storage or downloads it first. bindFrame loads each thumbnail with Glide,
 * shows the download icon when the local file is missing, and installs a click listener. A
 * download is queued with the system DownloadManager and watched by a DownloadPoller on its own
 * thread, which posts progress and completion tasks to the UI thread. Completion decodes the saved
 * file, hands it to one of three editor activities chosen by mode, and finishes the host activity.
 */
package ui.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.nature.photo.frame.Activity.AdvanceMainActivity;
import com.dalvaria.nature.photo.frame.Activity.NormalMainActivity;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {
    /**
     * DownloadCompleteTask reads this and writes it back unchanged; the saved image is applied
     * only when the value read is zero.
     */
    int pendingCount = 0;
    /**
     * Shared by all rows and assigned in each FrameViewHolder constructor, so it is set before
     * bindFrame passes it to Glide.
     */
    RequestOptions requestOptions;
    private Activity activity;
    private List frames;
    private int selectedIndex;
    /**
     * Picks the sticker target in applyImageAndFinish: 1 for NormalMainActivity, 2 for
     * AdvanceMainActivity, any other value for PortraitMainActivity.
     */
    private int mode;

    public FrameAdapter(Activity activity, List frames, int selectedIndex, int mode) {
        this.activity = activity;
        this.frames = frames;
        this.selectedIndex = selectedIndex;
        this.mode = mode;
    }

    private void applyImageAndFinish(Context context, String filePath) {
        URL url = null;
        try {
            url = new URL("file://" + filePath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try (InputStream in = url.openConnection().getInputStream()) {
            if (this.mode == 1) {
                NormalMainActivity.addStickerFromDrawable(new BitmapDrawable(BitmapFactory.decodeStream(in)));
            } else if (this.mode == 2) {
                AdvanceMainActivity.addStickerDrawable(new BitmapDrawable(BitmapFactory.decodeStream(in)));
            } else {
                PortraitMainActivity.addStickerDrawable(new BitmapDrawable(BitmapFactory.decodeStream(in)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        this.activity.finish();

    }

    /**
     * The saved location, the app's external files dir under "/files" plus frameFileName, is the
     * same path bindFrame checks for existence, so a finished download later counts as already
     * present.
     */
    private void downloadFile(final int itemPosition, int frameId, String downloadUrl, final String frameFileName, final Activity activity, final ProgressBar progressBar, final TextView progressText) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Allowed on mobile or Wi-Fi but not while roaming, with no system notification, so
        // progress appears only inside the row.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalFilesDir(this.activity, "/files", frameFileName);
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(request);
        // Progress views appear only when the row position equals the frame id, e.g. position 3
        // with id 3; otherwise they stay hidden while the download runs.
        if (itemPosition == frameId) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        new Thread(new DownloadPoller(this, downloadId, downloadManager, activity, progressText, progressBar, frameFileName)).start();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        public ImageView downloadView;
        public ProgressBar progressBar;
        public TextView progressText;

        public FrameViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(R.id.thumb_img);
            this.downloadView = view.findViewById(R.id.ivDownload);
            this.progressBar = view.findViewById(R.id.proBar);
            this.progressText = view.findViewById(R.id.tvProgress);
            requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.loading_default_image);
        }
    }

    /**
     * Turns the DownloadManager row of one download id into UI work: percentages while running, a
     * completion task on success, and hidden progress on failure or when the row is gone.
     */
    private class DownloadPoller implements Runnable {
        final FrameAdapter adapter;
        final long downloadId;
        final DownloadManager downloadManager;
        final Activity activity;
        final TextView progressText;
        final ProgressBar progressBar;
        final String fileName;

        class DownloadCompleteTask implements Runnable {
            final DownloadPoller poller;

            DownloadCompleteTask(DownloadPoller downloadPoller) {
                this.poller = downloadPoller;
            }

            @Override
            public void run() {
                // The counter is set one lower and then back to the value read, so it ends
                // unchanged; only a zero reading goes on to apply the file.
                int count = this.poller.adapter.pendingCount;
                this.poller.adapter.pendingCount = count - 1;
                this.poller.adapter.pendingCount = count;
                if (count == 0) {
                    this.poller.progressText.setVisibility(View.GONE);
                    this.poller.progressBar.setVisibility(View.GONE);
                    // fileName already begins with File.separator, so appending it to the external
                    // files dir gives the path downloadFile wrote to.
                    String localPath = getActivity(adapter).getExternalFilesDir("/files") + this.poller.fileName;
                    applyImageAndFinish(getActivity(this.poller.adapter), localPath);

                }
            }
        }

        class DownloadProgressTask implements Runnable {
            final int progress;
            final DownloadPoller poller;

            DownloadProgressTask(DownloadPoller downloadPoller, int progress) {
                this.poller = downloadPoller;
                this.progress = progress;
            }

            @Override
            public void run() {
                this.poller.progressText.setText(String.valueOf(this.progress) + "%");
                Log.i("Test", this.progress + "%");
                this.poller.progressBar.setProgress(this.progress);
            }
        }

        DownloadPoller(FrameAdapter frameAdapter, long downloadId, DownloadManager downloadManager, Activity activity, TextView progressText, ProgressBar progressBar, String fileName) {
            this.adapter = frameAdapter;
            this.downloadId = downloadId;
            this.downloadManager = downloadManager;
            this.activity = activity;
            this.progressText = progressText;
            this.progressBar = progressBar;
            this.fileName = fileName;
        }

        // Polls the download manager until the download reports success or failure, or has
        // no row left (it was removed).
        @Override
        public void run() {
            boolean downloading = true;
            while (downloading) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(this.downloadId);
                // A new query is issued on every pass until one of the exits below clears
                // downloading.
                Cursor cursor = this.downloadManager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    int downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // On success the completion task is posted before the last progress task, and
                    // the UI thread runs them in that order.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        activity.runOnUiThread(new DownloadCompleteTask(this));
                        downloading = false;
                    }
                    // The percentage is computed in long so downloaded * 100 cannot overflow int:
                    // 30,000,000 bytes gives 3,000,000,000 before dividing; 512 of 2048 bytes
                    // gives 25.
                    this.activity.runOnUiThread(new DownloadProgressTask(this, (int) ((((long) downloaded) * 100) / ((long) total))));
                    cursor.close();
                    // A failed download hides the progress views, so the click handler treats the
                    // row as idle and a tap can queue it again.
                    if (status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                        this.activity.runOnUiThread(this::hideProgress);
                    }
                } else {
                    downloading = false;
                    this.activity.runOnUiThread(this::hideProgress);
                    if (cursor != null) cursor.close();
                }
            }
        }

        void hideProgress() {
            this.progressText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Static bridges through which the anonymous click listener reaches the adapter's private
     * fields and methods.
     */
    static int getMode(FrameAdapter frameAdapter) {
        return frameAdapter.mode;
    }

    static Activity getActivity(FrameAdapter frameAdapter) {
        return frameAdapter.activity;
    }

    static int getSelectedIndex(FrameAdapter frameAdapter) {
        return frameAdapter.selectedIndex;
    }

    static void invokeDownload(FrameAdapter frameAdapter, int position, int frameId, String downloadUrl, String fileName, Activity activity, ProgressBar progressBar, TextView progressText) {
        frameAdapter.downloadFile(position, frameId, downloadUrl, fileName, activity, progressBar, progressText);
    }

    static void invokeApplyImage(FrameAdapter frameAdapter, Context context, String path) {
        frameAdapter.applyImageAndFinish(context, path);
    }

    /**
     * fileName and localPath are computed here and captured by the listener, so a tap checks the
     * disk again instead of relying on the icon state set at bind time.
     */
    public void bindFrame(final FrameViewHolder frameViewHolder, int itemPosition) {

        final Frames frame = (Frames) this.frames.get(itemPosition);
        // The thumbnail load is skipped when the thumb path is the literal string "null";
        // otherwise the image path is loaded with the shared placeholder options.
        if (!frame.getThumb_paht().equals("null")) {
            com.bumptech.glide.Glide.with(this.activity).applyDefaultRequestOptions(requestOptions).load(Uri.parse(frame.getImage_path())).into(frameViewHolder.thumbView);
        }
        final String fileName = File.separator + frame.getName();
        final String localPath = this.activity.getExternalFilesDir("/files") + fileName;
        if (new File(localPath).exists()) {
            frameViewHolder.downloadView.setVisibility(View.GONE);
        } else {
            frameViewHolder.downloadView.setVisibility(View.VISIBLE);
        }
        frameViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 records the category index on NormalMainActivity; every other mode,
                // including the portrait one, records it on AdvanceMainActivity.
                if (FrameAdapter.getMode(FrameAdapter.this) == 1) {
                    NormalMainActivity.selectedCategoryIndex = FrameAdapter.getSelectedIndex(FrameAdapter.this);
                } else {
                    AdvanceMainActivity.selectedCategoryIndex = FrameAdapter.getSelectedIndex(FrameAdapter.this);
                }

                // progressText visibility serves as the busy flag: an existing file is applied
                // only while the row shows no progress, so a tap during a download does nothing.
                if (new File(localPath).exists()) {
                    if (frameViewHolder.progressText.getVisibility() == View.GONE) {
                        FrameAdapter.invokeApplyImage(FrameAdapter.this, FrameAdapter.getActivity(FrameAdapter.this), localPath);
                    }

                } else if (frameViewHolder.progressText.getVisibility() == View.GONE) {
                    // no second download while this item's download is showing progress
                    FrameAdapter.invokeDownload(FrameAdapter.this, itemPosition, frame.getId(), frame.getImage_path(), fileName, FrameAdapter.getActivity(FrameAdapter.this), frameViewHolder.progressBar, frameViewHolder.progressText);
                    // The download icon is hidden as soon as the download is queued, before any
                    // progress arrives.
                    frameViewHolder.downloadView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows are inflated without attaching to the parent, since RecyclerView attaches them
        // itself.
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hd_sticker_cardview, viewGroup, false));
    }


    @Override
    public int getItemCount() {
        return this.frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFrame((FrameViewHolder) holder, position);
    }
}
