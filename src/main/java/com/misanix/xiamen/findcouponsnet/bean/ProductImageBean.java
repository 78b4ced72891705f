/*
 * Unlike the server beans, both fields have setters, so instances are built and toggled in app
 * code. chosen starts false.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * An image offered for sharing, and whether the user has chosen it.
 */
public class ProductImageBean {
    private String url;
    private boolean chosen;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
