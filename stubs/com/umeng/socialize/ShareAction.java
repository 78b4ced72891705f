// Stand-in for Umeng share's ShareAction: hands a web page (title, description and link as text) or an
// image to Android's share chooser with ACTION_SEND, which lists the apps that can take it, and reports
// onStart, then onResult once the chooser is open (or onError) to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private UMImage image;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The platform set here only reaches the callback. The system chooser lets the user pick any
     * app, where Umeng opens that platform's app itself. onCancel is never called, where Umeng
     * calls it when the user backs out.
     */
    public void share() {
        callback.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        if (web != null) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, web.getTitle() + "\n" + web.getDescription() + "\n" + web.getUrl());
            if (web.getThumb() != null && web.getThumb().getStream() != null) {
                // The chooser shows a local thumbnail as the preview of the text.
                send.setClipData(ClipData.newRawUri(web.getTitle(), web.getThumb().getStream()));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else if (image.getError() != null) {
            callback.onError(platform, image.getError());
            return;
        } else if (image.getStream() != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image.getStream());
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, image.getUrl());
        }
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (RuntimeException e) {
            callback.onError(platform, e);
            return;
        }
        callback.onResult(platform);
    }
}
