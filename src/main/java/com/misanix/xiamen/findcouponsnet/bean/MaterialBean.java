/*
 * Holds one material circle post as read from a server reply. The fields without setters are
 * filled by name from the JSON. Only content and shareCount can change after parsing, through
 * their setters. imageUrls and videoUrl are separate fields, and nothing here ties one to the
 * other.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.util.ArrayList;

/**
 * One post of the material circle: author, text, images or a video, the goods it promotes and how
 * often it was shared. creationTime is in milliseconds.
 */
public class MaterialBean {
    private long id;
    private String headImageUrl;
    private String nickName;
    /**
     * May hold "\n" and the placeholders {{goods}}, {{invitation}} and {{tbcode}}.
     */
    private String content;
    private long creationTime;
    private ArrayList<String> imageUrls;
    private String videoUrl;
    private String videoImageUrl;
    private MainDataBean searchGoodsInfo;
    private int shareCount;

    public long getId() {
        return id;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public MainDataBean getSearchGoodsInfo() {
        return searchGoodsInfo;
    }

    public int getShareCount() {
        return shareCount;
    }

    /**
     * Changes only this object; nothing here sends the new count anywhere.
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
