/*
 * Downloads an update APK through the system DownloadManager and, when the download succeeds,
 * opens it with an ACTION_VIEW intent and finishes the host activity. downloadUpdate registers a
 * completion receiver at most once, guarded by receiverRegistered, and then enqueues the request.
 * The receiver unregisters itself on the first completion broadcast it gets. onDownloadComplete
 * then looks up that download's status and local URI and passes them to openDownloadedFile.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.britetro.megoiptv.R;

import java.io.File;

public class UpdateDownloader {

    /**
     * Registered on the activity only by downloadUpdate; unregistering and clearing the flag first
     * means the next downloadUpdate call registers it again. A missing download id extra falls
     * back to 0.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                activity.unregisterReceiver(this);
                receiverRegistered = false;
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                onDownloadComplete(context, id);
            }
        }
    };

    private Activity activity;
    private boolean receiverRegistered;

    public UpdateDownloader(Activity activity) {
        this.activity = activity;
    }


    /**
     * Derives the type from the URL's file extension, e.g. a URL ending in .apk maps to the APK
     * MIME type; a URL without a recognised extension yields null.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void onDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // An empty cursor, such as for an unknown id, skips opening; only a successful download
        // that has a local URI is opened.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if (status == DownloadManager.STATUS_SUCCESSFUL && uriString != null) {
                openDownloadedFile(context, Uri.parse(uriString), mimeType);
            }
        }
        cursor.close();
    }
    private void openDownloadedFile(Context context, Uri fileUri, String mimeType) {
        if (fileUri != null) {
            if ("file".equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                fileUri = FileProvider.getUriForFile(activity, context.getApplicationContext().getPackageName() + ".provider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
                // The activity is finished only after the viewer starts; if no app handles the
                // type, a toast is shown and the activity stays open.
                activity.finish();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }

        }
    }
    public void downloadUpdate(String urlString) {
        try {

            if (urlString != null && !urlString.isEmpty()) {

                Uri uri = Uri.parse(urlString);


                // The flag stops a second registration when downloadUpdate is called again before
                // an earlier download completes.
                if (!receiverRegistered) {
                    activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    receiverRegistered = true;
                }


                DownloadManager.Request request = new DownloadManager.Request(uri);

                request.setMimeType(getMimeType(uri.toString()));
                request.setTitle("update.apk");
                request.setDescription("Downloading attachment..");
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file is always saved as update.apk in the public Downloads directory; an
                // IllegalStateException from this destination setup, such as when external storage
                // is unavailable, ends in the catch below.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");


                DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                dm.enqueue(request);
            }
        } catch (IllegalStateException e) {
            Toast.makeText(activity, "Please insert an SD card to download file", Toast.LENGTH_SHORT).show();
        }
    }



}
