/*
 * Carries one goods item between lists, detail pages and favourites. Most fields are read-only
 * here. Only the id, the detail images, the recommendation text and the favorite and select flags
 * have setters, so those are the only fields other code can change through methods. Because the
 * bean is passed around by reference, a setter call is seen by every holder of the same object.
 */
package com.misanix.xiamen.findcouponsnet.bean;

import java.io.Serializable;

/**
 * One goods item of any platform, as lists, details and favourites return it. Prices, coupon
 * amount and commission are in yuan. Serializable so it can be passed to DetailActivity.
 */
public class MainDataBean implements Serializable {
    private String commodityId;
    /**
     * A numeric string, "1" (Pinduoduo) to "4"; "3" has its own detail handling.
     */
    private String platform;
    /**
     * 1 Pinduoduo, 2 Taobao, 4 Tmall.
     */
    private int sonPlatform;
    private String isMerchants;
    private String commodityTitle;
    private String imageUrl;
    /**
     * Amounts are doubles in yuan. SouQuanAdapter truncates couponAmount to a whole number, while
     * BaoKuanAdapter appends the raw double.
     */
    private double couponAmount;
    private double discountPrice;
    private double originalPrice;
    private double commission;
    private int saleCount;
    private String startTime;
    private String endTime;
    private long groupNumber;
    /**
     * Read by getDetailImages and written by setDetailsImage.
     */
    private String[] detailImages;
    private String recommendContent;
    private boolean favorite;
    /**
     * Separate from favorite. Both default to false and change only through their own setters.
     */
    private boolean select;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getSonPlatform() {
        return sonPlatform;
    }

    public String getIsMerchants() {
        return isMerchants;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getCommission() {
        return commission;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getGroupNumber() {
        return groupNumber;
    }

    public String[] getDetailImages() {
        return detailImages;
    }

    /**
     * Despite its different name, this is the setter of detailImages. Passing null makes
     * getDetailImages return null again.
     */
    public void setDetailsImage(String[] detailImages) {
        this.detailImages = detailImages;
    }

    public String getRecommendContent() {
        return recommendContent;
    }

    public void setRecommendContent(String recommendContent) {
        this.recommendContent = recommendContent;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
