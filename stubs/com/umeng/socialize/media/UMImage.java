// Stand-in for Umeng share's UMImage: an image to share, from a web address, a bitmap (saved to a file in
// the app's cache at once, so the caller may recycle it) or a resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage {

    private String url;
    private Uri stream;
    private IOException error;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("share", ".png", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            stream = Uri.fromFile(file);
        } catch (IOException e) {
            error = e;
        }
    }

    public UMImage(Context context, int resId) {
        stream = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /** The web address of the image, or null when the image is local. */
    public String getUrl() {
        return url;
    }

    /** The content address of a local image, or null. */
    public Uri getStream() {
        return stream;
    }

    /** Why a bitmap could not be saved, or null. */
    public IOException getError() {
        return error;
    }
}
