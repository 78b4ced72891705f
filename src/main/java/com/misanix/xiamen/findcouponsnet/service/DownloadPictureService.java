/*
 * Downloads every URL in the start intent's "urlList" extra on a fresh background thread through
 * FileUtil.downloadPicture, and tells the media scanner about each saved file. When the loop ends,
 * handler posts the outcome to the main looper, which shows the toast and then stops this start
 * request. Each start command gets its own thread, so overlapping requests run in parallel.
 */
package com.misanix.xiamen.findcouponsnet.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.misanix.xiamen.findcouponsnet.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Saves the pictures or the video of "urlList" to the device, off the main thread, and toasts
 * the result.
 */
public class DownloadPictureService extends Service {

    /**
     * Bound to the main looper so the toast and stopSelf run on the UI thread rather than the
     * worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ArrayList<String> urlList = intent.getStringArrayListExtra("urlList");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (String url : urlList) {
                    File file = FileUtil.downloadPicture(url);
                    if (file != null) {
                        saved++;
                        // Lets the gallery list the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
                // Success needs a file for every URL. With an empty list, saved and size are both
                // 0, so it still counts as success.
                final boolean ok = saved == urlList.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DownloadPictureService.this, ok ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                        // stopSelf(startId) stops the service only if no newer start request has
                        // arrived, so a later batch keeps it alive.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        // The service is not restarted after being killed, so an interrupted batch is dropped.
        return START_NOT_STICKY;
    }
}
