package com.dramevik.xiaoshuang.tool;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a file a web page offers into the public Download folder, through the system's
 * DownloadManager, which shows the progress in a notification.
 */
public class DownloadUtils {
    private static DownloadUtils instance;
    private final Context context;

    private DownloadUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtils(context);
        }
        return instance;
    }

    /** id numbers the caller's download and is shown in the notification's description. */
    public void download(String url, int id) {
        String name = StringUtils.getFileName(Uri.parse(url).getPath() == null ? url : Uri.parse(url).getPath());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setDescription("#" + id)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
