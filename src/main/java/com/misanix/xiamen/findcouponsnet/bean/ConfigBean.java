/*
 * Read-only pair of strings, the image and the click target. Both stay null until the fields are
 * filled from outside this class.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A configured banner or button: the image it shows and the page data opened on a click.
 */
public class ConfigBean {
    private String imageUrl;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
