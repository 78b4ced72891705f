// Stand-in for Umeng share's UMAuthListener: told how a sign-in request of UMShareAPI went.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** action is 1 for UMShareAPI.deleteOauth and 2 for getPlatformInfo; data holds the answer. */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
