// Stand-in for Umeng share's UMShareAPI, the WeChat sign-in: getPlatformInfo answers with the profile in
// wechat_profile.properties beside this class (on the class path), deleteOauth answers with an empty map.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        // Umeng's get returns one shared instance; this makes a new one on each call.
        return new UMShareAPI();
    }

    /** Forgets the platform's sign-in. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    /** Signs in to the platform and answers with the user's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Answers before returning, with no WeChat app opened, where Umeng signs in through WeChat
        // and answers later.
        listener.onStart(platform);
        Properties profile = new Properties();
        try (InputStream in = UMShareAPI.class.getResourceAsStream("wechat_profile.properties")) {
            if (in == null) {
                throw new IOException("wechat_profile.properties is not on the class path");
            }
            profile.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            listener.onError(platform, ACTION_GET_INFO, e);
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : profile.stringPropertyNames()) {
            data.put(key, profile.getProperty(key));
        }
        listener.onComplete(platform, ACTION_GET_INFO, data);
    }
}
