package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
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
 * Plays the system download service in tests: run with {@code @Config(shadows =
 * DownloadHarness.class)}, and {@link #idleUntil} fetches each enqueued request's URI into its
 * destination file while it idles the main looper.
 */
@Implements(DownloadManager.class)
public class DownloadHarness extends ShadowDownloadManager {

    /** Reports status and byte counts as the system does (total -1 while unknown). */
    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "status", "bytes_so_far", "total_size"});
        for (long id : shadowOf(query).getIds()) {
            ShadowRequest r = shadowOf(getRequest(id));
            cursor.addRow(new Object[]{id, r.getStatus(), r.getBytesSoFar(), r.getTotalSize() == 0 ? -1 : r.getTotalSize()});
        }
        return cursor;
    }

    /** Serves pending downloads and idles the main looper until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowDownloadManager sdm = shadowOf(dm);
            for (long id = 0; id < sdm.getRequestCount(); id++) {
                ShadowRequest r = shadowOf(sdm.getRequest(id));
                if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
                File file = new File(r.getDestination().getPath());
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                    Files.write(file.toPath(), in.readAllBytes());
                }
                r.setTotalSize(file.length());
                r.setBytesSoFar(file.length());
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
