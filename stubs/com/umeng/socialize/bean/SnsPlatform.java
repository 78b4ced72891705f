// Stand-in for Umeng share's share-board platform entry, as returned by SHARE_MEDIA.toSnsPlatform().
package com.umeng.socialize.bean;

public class SnsPlatform {
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
    }
}
