/*
 * Posted to the UI thread by DownloadProgressPoller; shows a whole percentage such as 25 as "25%",
 * logs it and sets the bar to the same value.
 */
package gallery;

import android.util.Log;

class ProgressUpdateRunnable implements Runnable {
    final DownloadProgressPoller poller;
    final int progress;

    ProgressUpdateRunnable(DownloadProgressPoller poller, int progress) {
        this.poller = poller;
        this.progress = progress;
    }

    @Override
    public void run() {
        poller.progressText.setText(progress + "%");
        Log.i("Test", progress + "%");
        poller.progressBar.setProgress(progress);
    }
}
