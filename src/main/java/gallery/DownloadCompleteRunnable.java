/*
 * Runs on the UI thread after DownloadProgressPoller sees a successful status; when the adapter's
 * activeDownloads is 0 it hides the item's progress views and applies the file through
 * applyLocalFrame, rebuilding the path from the external files dir plus the poller's
 * separator-prefixed fileName, as bindFrame does.
 */
package gallery;

import android.view.View;

class DownloadCompleteRunnable implements Runnable {
    final DownloadProgressPoller poller;

    DownloadCompleteRunnable(DownloadProgressPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        DownloadAdapter adapter = poller.adapter;
        // the counter ends up unchanged and its previous value is tested
        int count = adapter.activeDownloads;
        adapter.activeDownloads = count - 1;
        adapter.activeDownloads = count;
        if (count == 0) {

            poller.progressText.setVisibility(View.GONE);
            poller.progressBar.setVisibility(View.GONE);
            String localPath = DownloadAdapter.getActivity(adapter).getExternalFilesDir("/files") + poller.fileName;
            DownloadAdapter.applyLocalFrame(adapter, DownloadAdapter.getActivity(adapter), localPath);
        }
    }
}
