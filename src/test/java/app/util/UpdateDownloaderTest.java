/*
 * Drives UpdateDownloader through MainActivity's update button under Robolectric. A click queues a
 * DownloadManager request; a completion broadcast for download id 0 then makes the activity start
 * a VIEW intent on a content URI, finish, and unregister its receiver. External storage points at
 * one fixed temp folder, set before each activity is built, so the request destination and the
 * provider path can be asserted exactly.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.britetro.megoiptv.MainActivity;
import com.britetro.megoiptv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloaderTest {
    private static final String URL = "http://localhost/update.apk";
    // One folder for all tests (FileProvider keeps the roots it first saw), with Downloads below it as on a device
    private static final Path STORAGE = Paths.get(System.getProperty("java.io.tmpdir"), "megoiptv");
    /**
     * Shadow of the application's DownloadManager; requests queued by any activity in a test are
     * listed here, the first at index 0.
     */
    private final ShadowDownloadManager downloads =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));

    @Before
    public void setUp() {
        // Runs before clickUpdate builds an activity, so the downloader resolves its destination
        // under STORAGE.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
    }

    private MainActivity clickUpdate(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("update_url", url);
        // setup runs the activity through onCreate to resumed, so the button already has its
        // listener.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.findViewById(R.id.update_button).performClick();
        return activity;
    }

    private void completeDownload(MainActivity activity) {
        // Marks request 0 successful before the broadcast, then idles the main looper so the
        // receiver's work runs before any assertion.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheUpdateAndOpensIt() {
        MainActivity activity = clickUpdate(URL);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(URL, request.getUri().toString());
        assertEquals("update.apk", request.getTitle());
        // The file keeps the URL's last path segment as its name and goes into Download below the
        // storage root.
        assertEquals(STORAGE + "/Download/update.apk", request.getDestination().getPath());

        // A second click before completion; the null check further down shows that still only one
        // viewer is started.
        activity.findViewById(R.id.update_button).performClick();
        completeDownload(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("content://com.britetro.megoiptv.provider/downloads/update.apk", opened.getDataString());
        // After opening the file the activity finishes, starts nothing else, and leaves no
        // receiver for download completion.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void withNoUrlQueuesNothingAndWithNoViewerToasts() {
        clickUpdate(null);
        // A null URL queues no request at all.
        assertEquals(0, downloads.getRequestCount());

        MainActivity activity = clickUpdate(URL);
        // Makes startActivity throw when no activity resolves the intent, so the downloader shows
        // the unable_to_open_file toast and the activity stays open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        completeDownload(activity);
        assertEquals(activity.getString(R.string.unable_to_open_file), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
