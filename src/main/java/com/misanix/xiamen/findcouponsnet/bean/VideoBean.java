/*
 * A plain data holder for one video entry linked to a goods item. It carries ids, a source code, a
 * merchant flag, a short title, cover and video URLs, integer price and coupon amounts, and long
 * start and end times. It also holds five numbered title, description and image groups and a url.
 * There is no logic: each getter returns its field and each setter assigns it, with no checks.
 */
package com.misanix.xiamen.findcouponsnet.bean;

public class VideoBean {
    private long id;
    private String goodsId;
    private String goodsName;
    /**
     * An int code whose values are not defined in this class.
     */
    private int source;
    /**
     * The accessors follow the JavaBeans boolean convention, isMerchants and setMerchants. The
     * property name is therefore merchants while the field keeps the is prefix.
     */
    private boolean isMerchants;
    private String shortTitle;
    private String videoImageUrl;
    /**
     * Both amounts are whole ints, and this class sets no unit or currency scale for them.
     */
    private int discountPrice;
    private int couponAmount;
    private String videoUrl;
    private String contentInfo;
    /**
     * Start and end are plain longs, and nothing here checks that start is not after end.
     */
    private long startTime;
    private long endTime;
    /**
     * The five groups are separate fields rather than an array. Code that walks them must name
     * each getter, and a sixth group would need new fields and accessors.
     */
    private String title1;
    private String describe1;
    private String imageUrl1;
    private String title2;
    private String describe2;
    private String imageUrl2;
    private String title3;
    private String describe3;
    private String imageUrl3;
    private String title4;
    private String describe4;
    private String imageUrl4;
    private String title5;
    private String describe5;
    private String imageUrl5;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isMerchants() {
        return isMerchants;
    }

    public void setMerchants(boolean merchants) {
        // The field name differs from the parameter, so no this is needed.
        isMerchants = merchants;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public long getStartTime() {
        // Returned exactly as stored, without any conversion.
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getDescribe1() {
        return describe1;
    }

    public void setDescribe1(String describe1) {
        this.describe1 = describe1;
    }

    public String getImageUrl1() {
        return imageUrl1;
    }

    public void setImageUrl1(String imageUrl1) {
        this.imageUrl1 = imageUrl1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getDescribe2() {
        return describe2;
    }

    public void setDescribe2(String describe2) {
        this.describe2 = describe2;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public String getTitle3() {
        return title3;
    }

    public void setTitle3(String title3) {
        this.title3 = title3;
    }

    public String getDescribe3() {
        return describe3;
    }

    public void setDescribe3(String describe3) {
        this.describe3 = describe3;
    }

    public String getImageUrl3() {
        return imageUrl3;
    }

    public void setImageUrl3(String imageUrl3) {
        this.imageUrl3 = imageUrl3;
    }

    public String getTitle4() {
        return title4;
    }

    public void setTitle4(String title4) {
        this.title4 = title4;
    }

    public String getDescribe4() {
        return describe4;
    }

    public void setDescribe4(String describe4) {
        this.describe4 = describe4;
    }

    public String getImageUrl4() {
        return imageUrl4;
    }

    public void setImageUrl4(String imageUrl4) {
        this.imageUrl4 = imageUrl4;
    }

    public String getTitle5() {
        return title5;
    }

    public void setTitle5(String title5) {
        this.title5 = title5;
    }

    public String getDescribe5() {
        return describe5;
    }

    public void setDescribe5(String describe5) {
        this.describe5 = describe5;
    }

    public String getImageUrl5() {
        return imageUrl5;
    }

    public void setImageUrl5(String imageUrl5) {
        this.imageUrl5 = imageUrl5;
    }

    public String getUrl() {
        // The last field, separate from the five numbered image URLs and from videoUrl.
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
