/*
 * Read-only tab holder with only getters. The id and title stay at 0 and null until something
 * outside the class sets the fields.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.io.Serializable;

/**
 * One tab of the material circle: its id, sent as the feed type, and its title. Serializable so it
 * can be passed to MaterialFragment.
 */
public class CircleTypeBean implements Serializable {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
