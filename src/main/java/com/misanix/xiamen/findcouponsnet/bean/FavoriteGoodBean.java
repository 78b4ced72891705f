/*
 * Holds one favourite flag, false by default, which isCollection reads and setCollection changes.
 */
package com.misanix.xiamen.findcouponsnet.bean;

/**
 * Whether a goods item is in the user's favourites.
 */
public class FavoriteGoodBean {
    private boolean collection;

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
