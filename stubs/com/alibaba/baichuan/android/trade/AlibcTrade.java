// Stand-in for the Alibaba Baichuan trade SDK's AlibcTrade: opens the page's URL with ACTION_VIEW (the
// Taobao app or a browser takes it). It learns nothing of what is bought there, so it never reports a
// paid order; a page nothing can open is reported to onFailure.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

public class AlibcTrade {

    /** Returns 0 when the page was opened, -1 when nothing could open it. */
    public static int show(Activity activity, AlibcPage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                           Map<String, String> exParams, AlibcTradeCallback callback) {
        try {
            // showParams, taokeParams and exParams are ignored; the Baichuan SDK uses them to
            // choose how the page opens and for affiliate details.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
        } catch (ActivityNotFoundException e) {
            callback.onFailure(-1, e.getMessage());
            return -1;
        }
        return 0;
    }
}
