/*
 * Polls DownloadManager for one download on a background thread and posts each result to the UI
 * thread. Each pass queries the row by id and posts a ProgressUpdateTask with the percentage. A
 * successful status also posts a DownloadCompleteTask. A failed status, or a missing row, posts
 * endWithoutFile instead. Those three outcomes end the loop; any other status keeps it polling.
 * The adapter's activeDownloads count and the row views are shared with those tasks, and only the
 * UI thread touches them.
 */
package gallery2;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadProgressPoller implements Runnable {
    final DownloadManager downloadManager;
    final long downloadId;
    final Activity activity;
    final TextView progressText;
    final ProgressBar progressBar;
    final String fileName;
    final FrameDownloadAdapter adapter;
    DownloadProgressPoller(FrameDownloadAdapter adapter, long downloadId, DownloadManager downloadManager, Activity activity, TextView progressText, ProgressBar progressBar, String fileName) {
        this.adapter = adapter;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.activity = activity;
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        boolean downloading = true;
        // The loop exits once STATUS_SUCCESSFUL or STATUS_FAILED has been read, or the download
        // has no row left (it was removed from the download manager).
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            // A null cursor or an empty result means the download row is gone, which is handled in
            // the else branch.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                int bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // The completion task is posted before this pass's progress update, so the UI
                // thread runs it first.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false;
                    activity.runOnUiThread(new DownloadCompleteTask(DownloadProgressPoller.this));
                }
                // Widening to long keeps bytesSoFar * 100 from overflowing int for files above
                // about 21 MB. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) (((long) bytesSoFar * 100) / totalSize);
                activity.runOnUiThread(new ProgressUpdateTask(DownloadProgressPoller.this, progress));
                cursor.close();
                if (status == DownloadManager.STATUS_FAILED) {
                    downloading = false;
                    activity.runOnUiThread(this::endWithoutFile);
                }
            } else {
                downloading = false;
                activity.runOnUiThread(this::endWithoutFile);
                if (cursor != null) cursor.close();
            }
        }
    }

    /** A download that ends without a file leaves the count and hides its row's progress. */
    private void endWithoutFile() {
        adapter.activeDownloads--;
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
