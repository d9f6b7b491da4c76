/*
 * Lists the downloadable frames of one category and fetches the full image of a tapped frame
 * through the system DownloadManager into the app's external "/files" directory. Once the file is
 * there, the code decodes it into PortraitMainActivity's shared bitmap and background and finishes
 * the activity. bindFrame loads the thumbnail with Glide and shows a download icon when no local
 * copy exists. It sends taps either to setBackgroundFromFile or to enqueueDownload, which starts a
 * DownloadProgressTask thread. That thread polls the download and posts ProgressUpdateTask,
 * DownloadFinishedTask or hideProgress to the UI thread. A cell's progress text visibility also
 * serves as its running-download flag, read on tap and set to GONE when polling ends.
 */
package portrait.gallery;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvaria.nature.photo.frame.Activity.PortraitMainActivity;
import com.dalvaria.nature.photo.frame.R;
import com.dalvaria.nature.photo.frame.hd_frame.model.Frames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadPortraitAdapter extends RecyclerView.Adapter {

    /**
     * Read by DownloadFinishedTask; nothing in this file changes it from 0.
     */
    int activeDownloads = 0;
    private Activity activity;
    /**
     * Set by every DownloadViewHolder constructor, so it is non-null by the time bindFrame runs.
     */
    RequestOptions requestOptions;
    /**
     * Raw list whose elements bindFrame casts to Frames; its size is the item count.
     */
    private List frames;
    /**
     * Category index copied into PortraitMainActivity.selectedCategoryIndex on every tap.
     */
    private int selection;

    public DownloadPortraitAdapter(Activity activity, List frames, int selection) {
        this.activity = activity;
        this.frames = frames;
        this.selection = selection;
    }

    private void setBackgroundFromFile(Context context, String filePath) {
        URL fileUrl = null;
        try {
            fileUrl = new URL("file://" + filePath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Try-with-resources closes the stream. On IOException the method returns before it
        // touches the view or finishes, so the activity stays open.
        try (InputStream in = fileUrl.openConnection().getInputStream()) {
            PortraitMainActivity.currentBitmap = BitmapFactory.decodeStream(in);

        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The background is set from the bitmap just decoded, and the activity is finished only
        // after both are set.
        PortraitMainActivity.backgroundView.setBackgroundDrawable(new BitmapDrawable(PortraitMainActivity.currentBitmap));
        this.activity.finish();
    }

    private void enqueueDownload(int position, int cardPosition, String url, String localFilePath, Activity context, ProgressBar progressBar, TextView progressText) {
        long downloadId;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download may use mobile data or Wi-Fi, but not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.allowScanningByMediaScanner();
        // The system shows no download notification.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // The file lands at getExternalFilesDir("/files") followed by localFilePath, the same path
        // bindFrame tests with localFile.exists(). That is how a finished download later counts as
        // present.
        request.setDestinationInExternalFilesDir(this.activity, "/files", localFilePath);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
        // The progress views show only when the adapter position equals the frame id passed as
        // cardPosition; for example, position 4 with id 4 shows them, and position 4 with id 9
        // hides them.
        if (position == cardPosition) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // Polling runs off the UI thread. The task keeps this cell's progress views and posts
        // every change to them through runOnUiThread.
        new Thread(new DownloadProgressTask(this, downloadId, downloadManager, context, progressText, progressBar, localFilePath)).start();
    }

    public DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hd_portrait_thumbnail_cardview, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cells.
        return this.frames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder returns a DownloadViewHolder.
        bindFrame((DownloadViewHolder) viewHolder, position);
    }

    public void bindFrame(final DownloadViewHolder holder, final int position) {
        final Frames frame = (Frames) this.frames.get(position);
        // The literal text "null" marks a frame with no thumbnail, and for that frame no Glide
        // load is made.
        if (!frame.getThumb_paht().equals("null")) {
            Glide.with(this.activity).applyDefaultRequestOptions(this.requestOptions).load(Uri.parse(frame.getThumb_paht())).into(holder.thumbnail);
        }
        // fileName starts with the path separator, so appending it to the directory gives a full
        // path, and passing it as the sub path to enqueueDownload puts the file at that same path.
        final String fileName = File.separator + frame.getName();
        final String localPath = this.activity.getExternalFilesDir("/files") + fileName;
        final File localFile = new File(localPath);
        // This is checked only at bind time; the tap handler hides the icon itself once a download
        // is queued.
        holder.downloadIcon.setVisibility(localFile.exists() ? View.GONE : View.VISIBLE);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortraitMainActivity.selectedCategoryIndex = DownloadPortraitAdapter.this.selection;
                // With a local copy, a tap uses it only while this cell shows no progress; during
                // a shown download the tap does nothing.
                if (localFile.exists()) {
                    if (holder.progressText.getVisibility() == View.GONE) {
                        DownloadPortraitAdapter.this.setBackgroundFromFile(DownloadPortraitAdapter.this.activity, localPath);
                        return;
                    }
                    return;
                }
                // A visible progress text means this cell's download is already running, so the
                // tap starts no second download before the file exists.
                if (holder.progressText.getVisibility() != View.GONE) {
                    return;
                }
                // frame.getId() is passed as cardPosition and decides in enqueueDownload whether
                // this cell shows progress; getImage_path() is the remote URL.
                DownloadPortraitAdapter.this.enqueueDownload(position, frame.getId(), frame.getImage_path(), fileName, DownloadPortraitAdapter.this.activity, holder.progressBar, holder.progressText);
                holder.downloadIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Holds everything one polling loop needs, including the cell views to update and the sub path
     * to open on success; enqueueDownload makes one instance for each download it queues.
     */
    class DownloadProgressTask implements Runnable {
        final DownloadPortraitAdapter adapter;
        final long downloadId;
        final DownloadManager manager;
        final Activity activity;
        final TextView progressText;
        final ProgressBar progressBar;
        final String fileName;

        DownloadProgressTask(DownloadPortraitAdapter adapter, long downloadId, DownloadManager manager, Activity activity, TextView progressText, ProgressBar progressBar, String fileName) {
            this.adapter = adapter;
            this.downloadId = downloadId;
            this.manager = manager;
            this.activity = activity;
            this.progressText = progressText;
            this.progressBar = progressBar;
            this.fileName = fileName;
        }

        /**
         * Queries the download on every pass, with no pause between passes. The loop exits once
         * status reads successful or failed, or the download has no row left (it was removed).
         */
        public void run() {
            boolean downloading = true;
            while (downloading) {
                final DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(this.downloadId);
                Cursor cursor = this.manager.query(query);
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    // Byte counts are read with getInt, so they are handled as int values here.
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                    int downloaded = cursor.getInt(index);

                    index = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int fileSize = cursor.getInt(index);

                    index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(index);
                    // On success the finish task is posted first and the final progress update
                    // after it; runOnUiThread from this thread queues them in that order.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        this.activity.runOnUiThread(new DownloadFinishedTask(this));
                        downloading = false;
                    }
                    // The product is computed in long so large byte counts do not overflow; for
                    // example, 30,000,000 times 100 is 3,000,000,000, past the int range. For
                    // 512,000 of 2,048,000 bytes the result is 25.
                    this.activity.runOnUiThread(new ProgressUpdateTask(this, (int) ((((long) downloaded) * 100) / ((long) fileSize))));
                    // Each pass runs a new query and gets a new cursor, so the cursor is closed
                    // every pass.
                    cursor.close();
                    // On failure the views are hidden and no background is set.
                    if (status == DownloadManager.STATUS_FAILED) {
                        downloading = false;
                        this.activity.runOnUiThread(this::hideProgress);
                    }
                } else {
                    // No row means DownloadManager no longer knows this id; progress is hidden and
                    // the loop ends.
                    downloading = false;
                    this.activity.runOnUiThread(this::hideProgress);
                    if (cursor != null) cursor.close();
                }
            }
        }

        /**
         * Called only through runOnUiThread, because it changes views.
         */
        void hideProgress() {
            this.progressText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }

        class ProgressUpdateTask implements Runnable {
            final DownloadProgressTask task;
            final int percent;

            ProgressUpdateTask(DownloadProgressTask task, int percent) {
                this.task = task;
                this.percent = percent;
            }


            public void run() {
                // The text reads like "25%", matching the bar value on the bar's default 0 to 100
                // scale.
                this.task.progressText.setText(String.valueOf(this.percent) + "%");
                Log.i("Test", this.percent + "%");
                this.task.progressBar.setProgress(this.percent);
            }
        }

        class DownloadFinishedTask implements Runnable {
            final DownloadProgressTask task;

            DownloadFinishedTask(DownloadProgressTask task) {
                this.task = task;
            }

            public void run() {
                DownloadPortraitAdapter adapter = this.task.adapter;
                // downloads keeps the value read before the paired writes, and the check below
                // tests that value.
                int downloads = adapter.activeDownloads;
                // the decrement is undone right away, so the count is left as it was
                adapter.activeDownloads = downloads - 1;
                adapter.activeDownloads = downloads;
                // With the count still 0, this branch runs: it hides progress and opens the
                // finished file.
                if (downloads == 0) {
                    this.task.progressText.setVisibility(View.GONE);
                    this.task.progressBar.setVisibility(View.GONE);
                    // This uses the same directory and sub path as
                    // setDestinationInExternalFilesDir, so it names the downloaded file.
                    String filePathString = this.task.adapter.activity.getExternalFilesDir("/files") + this.task.fileName;
                    // This call finishes the activity, ending the pick just as a tap on an
                    // already-downloaded frame does.
                    this.task.adapter.setBackgroundFromFile(this.task.adapter.activity, filePathString);
                }
            }
        }
    }

    /**
     * Holder for one card; its progress views also serve as the running-download flag read in
     * bindFrame.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        public ImageView downloadIcon;
        public ProgressBar progressBar;
        public TextView progressText;

        public DownloadViewHolder(View view) {
            super(view);
            // All four ids must exist in hd_portrait_thumbnail_cardview, or binding throws on a
            // null view.
            this.thumbnail = view.findViewById(R.id.thumb_img);
            this.downloadIcon = view.findViewById(R.id.ivDownload);
            this.progressBar = view.findViewById(R.id.proBar);
            this.progressText = view.findViewById(R.id.tvProgress);
            // Each new holder replaces the adapter-wide requestOptions, so bindFrame always uses
            // the one made by the most recent holder.
            DownloadPortraitAdapter.this.requestOptions = new RequestOptions();
            DownloadPortraitAdapter.this.requestOptions.placeholder(R.drawable.loading_default_image);
        }
    }
}
