/*
 * Checks each DownloadManagerWrapper call against what the Robolectric shadows hold. After a
 * request is queued, a test either reads the stored request back or sets the fields the service
 * would fill, then compares the wrapper's answers with them. Each test also passes an id that was
 * never queued and expects an empty URI, "unknown", zero sizes or no started activity. The two
 * helpers reach the stored request and turn the reported file URI into a File.
 */
package com.nortavia.androiddownloadmanager;

import static com.nortavia.androiddownloadmanager.DownloadManagerWrapper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerWrapperTest {
    /**
     * An id that no StartDownload call in these tests returns, so each fallback can be checked.
     */
    private static final long NEVER_QUEUED = 999999;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ShadowRequest request(long id) {
        return shadowOf(shadowOf(GetDownloadManager(activity)).getRequest(id));
    }

    /**
     * Turns the file URI the wrapper reports into a filesystem path, so it can be compared with a
     * File in the public Downloads directory.
     */
    private File localFile(long id) {
        return new File(Uri.parse(GetFileUri(id, activity)).getPath());
    }

    @Test
    public void startDownloadQueuesEachUrlToItsFileUriInDownloads() {
        long a = StartDownload("http://example.com/a.pdf", "a.pdf", activity);
        long b = StartDownload("http://example.com/b.zip", "b.zip", activity);
        assertNotEquals(a, b);
        assertEquals("http://example.com/a.pdf", request(a).getUri().toString());
        assertEquals("http://example.com/b.zip", request(b).getUri().toString());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(downloads, "a.pdf"), localFile(a));
        assertEquals(new File(downloads, "b.zip"), localFile(b));
        assertEquals("", GetFileUri(NEVER_QUEUED, activity));
    }

    @Test
    public void getStatusNamesEachStatus() {
        long id = StartDownload("http://example.com/f", "f", activity);
        String[] names = {"STATUS_PENDING", "STATUS_RUNNING", "STATUS_PAUSED", "STATUS_SUCCESSFUL", "STATUS_FAILED"};
        for (int i = 0; i < names.length; i++) {
            // For example, i = 3 sets 8, which must read back as names[3], "STATUS_SUCCESSFUL".
            request(id).setStatus(1 << i); // DownloadManager.STATUS_PENDING is 1, each next status doubles it
            assertEquals(names[i], GetStatus(id, activity));
        }
        assertEquals("unknown", GetStatus(NEVER_QUEUED, activity));
    }

    @Test
    public void sizesAreThoseTheServiceSet() {
        long id = StartDownload("http://example.com/f", "f", activity);
        request(id).setTotalSize(1000);
        request(id).setBytesSoFar(250);
        assertEquals(1000, GetFileSize(id, activity));
        assertEquals(250, GetDownloadedSize(id, activity));
        // An unknown id must give 0 for both sizes.
        assertEquals(0, GetFileSize(NEVER_QUEUED, activity));
        assertEquals(0, GetDownloadedSize(NEVER_QUEUED, activity));
    }

    @Test
    public void openFileViewsTheLocalFile() {
        long id = StartDownload("http://example.com/a.pdf", "a.pdf", activity);
        // The unknown id is checked first because getNextStartedActivity removes what it returns,
        // so a null here proves this call started nothing.
        OpenFile(NEVER_QUEUED, activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        OpenFile(id, activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The intent's data must be the same URI string that GetFileUri reports for the download.
        assertEquals(GetFileUri(id, activity), started.getDataString());
    }
}
