package gallery2;

import android.view.View;

class DownloadCompleteTask implements Runnable {
    final DownloadProgressPoller poller;

    DownloadCompleteTask(DownloadProgressPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        FrameDownloadAdapter adapter = poller.adapter;
        // Runs on the UI thread, as does the increment, so the counter needs no lock.
        adapter.activeDownloads--;
        // Each finish hides its row's progress; only the download that brings the count to zero
        // applies its own file, earlier finishes apply nothing.
        poller.progressText.setVisibility(View.GONE);
        poller.progressBar.setVisibility(View.GONE);
        if (adapter.activeDownloads == 0) {
            final String filePath = poller.adapter.getActivity().getExternalFilesDir("/files") + poller.fileName;
            FrameDownloadAdapter.applyWallpaper(adapter, adapter.getActivity(), filePath);
        }
    }
}
