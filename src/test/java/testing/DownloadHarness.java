/*
 * Robolectric shadow of DownloadManager. Enqueued requests are kept by ShadowDownloadManager, and
 * idleUntil fetches each pending one over HTTP into its destination file, then marks it
 * successful, or failed while fail is set. query reports the status and sizes of each request.
 * Each idleUntil round also advances the main looper 10 ms, so main-thread work runs between
 * fetches.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays the system download service, with {@code @Config(shadows = DownloadHarness.class)}:
 * {@link #idleUntil} fetches each request into its destination file; queries give real sizes.
 */
@Implements(DownloadManager.class)
public class DownloadHarness extends ShadowDownloadManager {

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        // The column names are the values of DownloadManager's COLUMN_ID, COLUMN_STATUS,
        // COLUMN_BYTES_DOWNLOADED_SO_FAR and COLUMN_TOTAL_SIZE_BYTES.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "status", "bytes_so_far", "total_size"});
        for (long id : shadowOf(query).getIds()) {
            ShadowRequest r = shadowOf(getRequest(id));
            // A total of 0, meaning nothing has been fetched yet, is given as -1, which is
            // DownloadManager's value for an unknown size.
            cursor.addRow(new Object[]{id, r.getStatus(), r.getBytesSoFar(), r.getTotalSize() == 0 ? -1 : r.getTotalSize()});
        }
        return cursor;
    }

    /** While set, {@link #idleUntil} fails each pending download instead of fetching it. */
    public static boolean fail;

    /** Serves pending downloads and idles the main looper until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        ShadowDownloadManager dm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            for (long id = 0; id < dm.getRequestCount(); id++) {
                ShadowRequest r = shadowOf(dm.getRequest(id));
                // Finished requests are skipped, so each one is fetched or failed once, although
                // every round revisits all ids.
                if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) continue;
                if (fail) {
                    r.setStatus(DownloadManager.STATUS_FAILED);
                    continue;
                }
                File file = new File(r.getDestination().getPath());
                // If the fetch throws, for example on a 404 or a stopped server, the exception
                // leaves idleUntil and the request stays pending.
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                    Files.write(file.toPath(), in.readAllBytes());
                }
                // Both sizes become the file length, so a query afterwards shows the download as
                // complete.
                r.setBytesSoFar(file.length());
                r.setTotalSize(file.length());
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
