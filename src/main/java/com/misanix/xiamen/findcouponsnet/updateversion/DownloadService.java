/*
 * Downloads an update package from the start intent's "downloadUrl" into the app's external
 * Downloads folder as update.apk, then opens the package installer on it. onStartCommand checks
 * isDownload and starts a worker thread that calls download. The result is posted back to the main
 * looper, where the flag is cleared and either install runs or a failure toast is shown. A request
 * that arrives while one is running, or that has no URL, is ignored.
 */
package com.misanix.xiamen.findcouponsnet.updateversion;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version from "downloadUrl" and opens the installer with it. One download at a
 * time; isDownload is true while it runs.
 */
public class DownloadService extends Service {

    /**
     * Read and written only on the main thread, in onStartCommand and in the posted runnable, so
     * the check and the set cannot interleave.
     */
    public static boolean isDownload = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("downloadUrl");
        if (isDownload || url == null) {
            return START_NOT_STICKY;
        }
        isDownload = true;
        Toast.makeText(this, "开始下载新版本", Toast.LENGTH_SHORT).show();
        // Every download reuses this one file name, so a new download overwrites the previous
        // package.
        final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, whatever the outcome, so the next request is accepted
                        // from here on.
                        isDownload = false;
                        if (ok) {
                            install(file);
                        } else {
                            Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Any non-200 status or any exception gives false, and the exception is logged, so the caller
     * only needs the boolean.
     */
    private boolean download(String url, File file) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
