// Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams: the affiliate parameters of
// AlibcTrade.show, which the app passes as null.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {
}
