/*
 * Immutable category value: all three fields are set once in the constructor and only read
 * afterwards.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.io.Serializable;

/**
 * A goods category: its name, the id sent with category searches and an icon (a mipmap id, 0 for
 * none). Serializable so it can be passed to the pages that list the category.
 */
public class CategoryBean implements Serializable {
    private String name;
    private int categoryId;
    private int imageId;

    /**
     * ButtonAdapter passes imageId straight to ImageView.setImageResource, so it must be a
     * resource id or 0.
     */
    public CategoryBean(String name, int categoryId, int imageId) {
        this.name = name;
        this.categoryId = categoryId;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getImageId() {
        return imageId;
    }
}
