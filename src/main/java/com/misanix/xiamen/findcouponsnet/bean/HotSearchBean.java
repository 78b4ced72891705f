/*
 * Read-only holder of three strings: title, image and click target. It has only getters, so all
 * three stay null until the fields are filled from outside this class.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A hot search entry or home shortcut: title, image and the page data opened on a click.
 */
public class HotSearchBean {
    private String title;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
