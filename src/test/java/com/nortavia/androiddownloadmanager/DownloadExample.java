/*
 * Walks one download through DownloadManagerWrapper from start to opening. It queues a request,
 * then plays the service by setting total size, status and bytes received on that request's
 * shadow, printing the wrapper's status and sizes after each stage. Last, it prints the local file
 * URI and the view intent the wrapper starts for it.
 */
package com.nortavia.androiddownloadmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;

/** A host app's calls in order; Robolectric fetches nothing, so this plays the download service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long id = DownloadManagerWrapper.StartDownload("https://example.com/manual.pdf", "manual.pdf", activity);
        // Unwraps the wrapper's DownloadManager to its shadow to find the request stored under
        // this id; the status and size setters used below exist only on the request's shadow.
        ShadowRequest service = shadowOf(shadowOf(DownloadManagerWrapper.GetDownloadManager(activity)).getRequest(id));
        service.setTotalSize(4096);
        service.setStatus(DownloadManager.STATUS_RUNNING);
        service.setBytesSoFar(1024);
        print(id, activity);
        service.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        service.setBytesSoFar(4096);
        print(id, activity);
        System.out.println("file: " + DownloadManagerWrapper.GetFileUri(id, activity));
        DownloadManagerWrapper.OpenFile(id, activity);
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the activity's shadow.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("opened: " + opened.getAction() + " " + opened.getData());
    }

    private static void print(long id, Activity activity) {
        System.out.println(DownloadManagerWrapper.GetStatus(id, activity) + ": "
            + DownloadManagerWrapper.GetDownloadedSize(id, activity) + " of "
            + DownloadManagerWrapper.GetFileSize(id, activity) + " bytes");
    }
}
