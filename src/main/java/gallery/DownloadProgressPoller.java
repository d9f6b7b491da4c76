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
        // polls the download until the manager reports it as successful, failed (16) or gone
        boolean downloading = true;
        while (downloading) {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            Cursor cursor = manager.query(q);
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex("bytes_so_far"));
                int bytes_total = cursor.getInt(cursor.getColumnIndex("total_size"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 8) {
                    downloading = false;
                    activity.runOnUiThread(new DownloadCompleteRunnable(this));
                }
                long dl_progress = bytes_downloaded * 100L / bytes_total;
                int progressNumber = (int) dl_progress;
                activity.runOnUiThread(new ProgressUpdateRunnable(this, progressNumber));
                cursor.close();
                if (status == 16) {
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
