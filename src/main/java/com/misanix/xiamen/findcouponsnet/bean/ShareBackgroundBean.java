/*
 * A read-only holder of one image address, filled from the reply.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A background image for the invitation picture.
 */
public class ShareBackgroundBean {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
