/*
 * Wraps Android's system DownloadManager in static methods keyed by the download id that
 * StartDownload returns. GetStatus, GetFileSize, GetDownloadedSize and GetFileUri each query for
 * that one id, read a column from the first row, close the cursor, and return a default when no
 * row matches. OpenFile reads two columns and launches a viewer. Every method goes through one
 * cached manager, fetched lazily from the first Activity passed in.
 */
package com.nortavia.androiddownloadmanager;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

public class DownloadManagerWrapper {

    /**
     * Static, so one manager is shared by all callers; it stays null until GetDownloadManager
     * first runs.
     */
    public static DownloadManager _downloadManager = null;



    public static DownloadManager GetDownloadManager(Activity activity)
    {
        // Once set, the field is reused, and the activity argument of later calls is ignored.
        if (_downloadManager == null) {
            _downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        return _downloadManager;
    }

    public static long StartDownload(String url, String fileName, Activity activity){

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file goes under the public Downloads directory with a slash prepended to fileName.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/"+fileName);
        // enqueue returns the system-assigned id that the other methods take as their id argument.
        return GetDownloadManager(activity).enqueue(request);
    }

    public static String GetStatus(long id, Activity activity)
    {
        String status = "";
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(new long[]{id});
        Cursor cursor = GetDownloadManager(activity).query(q);
        // moveToFirst is false when no download has this id, which yields "unknown". A status code
        // outside the five cases leaves the empty string.
        if (cursor.moveToFirst()) {
            final int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

            switch(cursor.getInt(statusIndex))
            {
                case DownloadManager.STATUS_PENDING:
                    status = "STATUS_PENDING";
                    break;
                case DownloadManager.STATUS_RUNNING:
                    status = "STATUS_RUNNING";
                    break;
                case DownloadManager.STATUS_PAUSED:
                    status = "STATUS_PAUSED";
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    status = "STATUS_SUCCESSFUL";
                    break;
                case DownloadManager.STATUS_FAILED:
                    status = "STATUS_FAILED";
                    break;
            }
        }
        else{
            status = "unknown";
        }
        cursor.close();

        return status;
    }


    public static long GetFileSize(long id, Activity activity)
    {
        // Stays 0 when the id matches no row.
        long size = 0;
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(new long[]{id});
        Cursor cursor = GetDownloadManager(activity).query(q);
        if (cursor.moveToFirst()) {
            final int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);

            // DownloadManager reports -1 here while the total size is not yet known.
            size = cursor.getLong(sizeIndex);
        }
        cursor.close();

        return size;
    }

    public static long GetDownloadedSize(long id, Activity activity)
    {
        // Stays 0 when the id matches no row; otherwise it holds the bytes received so far.
        long size = 0;
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(new long[]{id});
        Cursor cursor = GetDownloadManager(activity).query(q);
        if (cursor.moveToFirst()) {
            final int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            size = cursor.getLong(sizeIndex);
        }
        cursor.close();

        return size;
    }

    public static String GetFileUri(long id, Activity activity)
    {
        // Stays the empty string when the id matches no row.
        String uri = "";
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(new long[]{id});
        Cursor cursor = GetDownloadManager(activity).query(q);
        if (cursor.moveToFirst()) {
            final int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

            uri = cursor.getString(uriIndex);
        }
        cursor.close();

        return uri;
    }

    public static void OpenFile(long id, Activity activity)
    {
        final DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(new long[]{id});
        Cursor c = GetDownloadManager(activity).query(q);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
            String type = c.getString(columnIndex);

            // A generic binary type is swapped for the Android package type, so a file served as
            // application/octet-stream opens as an installable package.
            if (type.equals("application/octet-stream"))
            {
                type = "application/vnd.android.package-archive";
            }
            // get the uri
            int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String uri = c.getString(uriIndex);
            // parse the string into an actual uri
            Uri contentUri = Uri.parse(uri);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri , type);

            // Both strings are already read, so the cursor can be closed before the activity
            // starts.
            c.close();
            activity.startActivity(intent);
        }
        else{
            // When no row matches the id, nothing is opened, but the cursor is still closed.
            c.close();
        }
    }

}
