/*
 * Runs on the UI thread to show one poller's percentage as text, such as "25%", and as the bar's
 * progress.
 */
package gallery2;

class ProgressUpdateTask implements Runnable {
    final int progress;
    final DownloadProgressPoller poller;
    ProgressUpdateTask(DownloadProgressPoller poller, int progress) {
        this.poller = poller;
        this.progress = progress;
    }

    @Override
    public void run() {
        poller.progressText.setText(String.valueOf(progress) + "%");
        poller.progressBar.setProgress(progress);
    }
}
