/*
 * Read-only holder of one activity page. Only getters are declared, so whatever fills it must set
 * the fields directly.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.List;

/**
 * An activity page: its title, the titles of its tabs, its id and one page of its goods.
 */
public class ActivityBean {
    private long activityId;
    private String title;
    /**
     * One title per tab. It stays null if the field is never filled.
     */
    private String[] allTab;
    private List<MainDataBean> goodsList;

    public long getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String[] getAllTab() {
        return allTab;
    }

    public List<MainDataBean> getGoodsList() {
        return goodsList;
    }
}
