/*
 * Runs on its own thread, repeatedly querying DownloadManager for one download's row by id and
 * reading bytes so far, total size and status. Each pass that finds the row posts a percentage to
 * the UI thread through ProgressUpdateRunnable; a successful status also posts
 * DownloadCompleteRunnable, while a failed status or a missing row posts hideProgress, and each of
 * these ends the loop. Pending, running or paused statuses keep it polling.
 */
package gallery;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadProgressPoller implements Runnable {
    final DownloadAdapter adapter;
    final long downloadId;
    final DownloadManager manager;
    final Activity activity;
    final TextView progressText;
    final ProgressBar progressBar;
    final String fileName;

    DownloadProgressPoller(DownloadAdapter adapter, long downloadId, DownloadManager manager, Activity activity, TextView progressText, ProgressBar progressBar, String fileName) {
        this.adapter = adapter;
        this.downloadId = downloadId;
        this.manager = manager;
        this.activity = activity;
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // polls the download until the manager reports it as successful, failed or gone
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = manager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false;
                    // Posted before this pass's progress update, so on the UI thread the
                    // completion work runs first and the final percentage is set after it.
                    activity.runOnUiThread(new DownloadCompleteRunnable(this));
                }
                // Multiplying by 100L makes the product a long, so 30,000,000 bytes times 100
                // cannot overflow an int; 512 of 2048 bytes gives 25.
                long dl_progress = bytes_downloaded * 100L / bytes_total;
                int progressNumber = (int) dl_progress;
                activity.runOnUiThread(new ProgressUpdateRunnable(this, progressNumber));
                cursor.close();
                // Checked after the cursor is closed and the percentage posted, so a failed
                // download still gets one last update before its views are hidden.
                if (status == DownloadManager.STATUS_FAILED) {
                    downloading = false;
                    activity.runOnUiThread(this::hideProgress);
                }
            } else {
                // no row: the download was removed from the download manager
                downloading = false;
                activity.runOnUiThread(this::hideProgress);
                if (cursor != null) cursor.close();
            }
        }
    }

    private void hideProgress() {
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
