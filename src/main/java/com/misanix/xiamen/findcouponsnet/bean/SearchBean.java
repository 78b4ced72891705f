/*
 * Immutable: name is set only by the constructor and has no setter.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * One keyword of the search history, saved as JSON.
 */
public class SearchBean {
    private String name;

    public SearchBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
