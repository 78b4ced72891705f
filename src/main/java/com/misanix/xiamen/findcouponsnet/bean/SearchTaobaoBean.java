/*
 * A read-only page. minId stays a String, so it is sent back as given and never counted up like a
 * page number.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.List;

/**
 * One page of a Taobao search, with the minId that asks for the next page.
 */
public class SearchTaobaoBean {
    private String minId;
    private List<MainDataBean> goodsList;

    public String getMinId() {
        return minId;
    }

    public List<MainDataBean> getGoodsList() {
        return goodsList;
    }
}
