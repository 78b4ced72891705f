/*
 * Saves bitmaps and downloaded files into the one app-owned directory chosen by getDir. Downloads
 * are named with getRandomFileName so they never collide. Both saving methods return the File on
 * success and null on any failure, swallowing the exception, so callers only null-check.
 * Everything goes through the App instance's context.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.misanix.xiamen.findcouponsnet.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

/**
 * @ClassName: FileUtil
 * @Description: 文件工具类
 */
public class FileUtil {

    /**
     * The app's external Pictures directory, or its cache directory when there is no external
     * storage.
     */
    private static File getDir() {
        Context context = App.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Makes sure the folder exists before any file is opened in it.
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves the bitmap as "name.jpg", replacing a file of that name; null on failure.
     */
    public static File saveBitmap(Bitmap bitmap, String name) {
        File file = new File(getDir(), name + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // 100 is the highest JPEG quality. When compress returns false, the method returns
            // null.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return saved ? file : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRandomFileName() {
        // Gives 32 hex digits, with the hyphens of the UUID removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Downloads the URL to a new file, keeping the URL's file extension (".jpg" when it has none).
     * Blocks, so it must not run on the main thread. Null on failure.
     */
    public static File downloadPicture(String url) {
        try {
            URL link = new URL(url);
            String path = link.getPath();
            int dot = path.lastIndexOf('.');
            // A dot counts only if it lies after the last slash, in the file name: "/img/a.png"
            // gives ".png", while "/v1.2/photo" gives ".jpg". Only the path is read, so a query
            // string never ends up in the extension.
            File file = new File(getDir(), getRandomFileName() + (dot > path.lastIndexOf('/') ? path.substring(dot) : ".jpg"));
            InputStream in = link.openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
