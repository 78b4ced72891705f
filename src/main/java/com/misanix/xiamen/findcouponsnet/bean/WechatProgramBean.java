/*
 * A read-only image address with the same shape as ShareBackgroundBean, but a separate type.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * A background image for the mini program picture.
 */
public class WechatProgramBean {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
