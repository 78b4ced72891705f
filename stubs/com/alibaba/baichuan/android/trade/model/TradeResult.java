// Stand-in for the Alibaba Baichuan trade SDK's TradeResult: the outcome of a paid trade.
package com.alibaba.baichuan.android.trade.model;

import java.util.List;

public class TradeResult {

    public PayResult payResult;

    public static class PayResult {
        /** The ids of the orders paid. */
        public List<String> paySuccessOrders;
    }
}
