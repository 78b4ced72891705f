// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCallback: told how a trade opened by
// AlibcTrade.show ended.
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
