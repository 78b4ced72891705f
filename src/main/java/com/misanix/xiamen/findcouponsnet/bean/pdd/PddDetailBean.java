/*
 * Holds one goods record from a goods-detail response; the snake_case field names carry the
 * response keys, while the getters and setters use different names. Most getters return fields as
 * stored. The time getters, the rate getter and the three price getters convert stored integers or
 * digit strings into milliseconds and decimal amounts.
 */
package com.misanix.xiamen.findcouponsnet.bean.pdd;

public class PddDetailBean {
    private long goods_id;
    private String goods_desc;
    private String goods_name;
    private String goods_image_url;
    private String[] goods_gallery_urls;
    private int sold_quantity;
    /**
     * Integer amount in hundredths of the displayed price: getOriginalPrice and getDiscountPrice
     * divide it by 100.
     */
    private int min_group_price;
    private int min_normal_price;
    private String mall_name;
    private long category_id;
    private String category_name;
    private int coupon_min_order_amount;
    /**
     * Uses the same hundredths unit as min_group_price, since getDiscountPrice subtracts it from
     * that price before dividing.
     */
    private int coupon_discount;
    private int coupon_total_quantity;
    private int coupon_remain_quantity;
    /**
     * Kept as text and parsed on every read, so a value that is not a whole number only fails when
     * its getter is called.
     */
    private String coupon_start_time;
    private String coupon_end_time;
    private int promotion_rate;

    public long getId() {
        return goods_id;
    }

    public void setId(long id) {
        this.goods_id = id;
    }

    public String getName() {
        return goods_name;
    }

    public void setName(String name) {
        this.goods_name = name;
    }

    public String getDescription() {
        return goods_desc;
    }

    public void setDescription(String description) {
        this.goods_desc = description;
    }

    public String getImageUrl() {
        return goods_image_url;
    }

    public void setImageUrl(String imageUrl) {
        this.goods_image_url = imageUrl;
    }

    public String[] getGalleryUrls() {
        return goods_gallery_urls;
    }

    public void setGalleryUrls(String[] galleryUrls) {
        this.goods_gallery_urls = galleryUrls;
    }

    public int getSoldQuantity() {
        return sold_quantity;
    }

    public void setSoldQuantity(int soldQuantity) {
        this.sold_quantity = soldQuantity;
    }

    public int getMinGroupPrice() {
        return min_group_price;
    }

    public void setMinGroupPrice(int minGroupPrice) {
        this.min_group_price = minGroupPrice;
    }

    public int getMinNormalPrice() {
        return min_normal_price;
    }

    public void setMinNormalPrice(int minNormalPrice) {
        this.min_normal_price = minNormalPrice;
    }

    public String getMallName() {
        return mall_name;
    }

    public void setMallName(String mallName) {
        this.mall_name = mallName;
    }

    public long getCategoryId() {
        return category_id;
    }

    public void setCategoryId(long categoryId) {
        this.category_id = categoryId;
    }

    public String getCategoryName() {
        return category_name;
    }

    public void setCategoryName(String categoryName) {
        this.category_name = categoryName;
    }

    public int getCouponMinOrderAmount() {
        return coupon_min_order_amount;
    }

    public void setCouponMinOrderAmount(int couponMinOrderAmount) {
        this.coupon_min_order_amount = couponMinOrderAmount;
    }

    public int getCouponDiscount() {
        return coupon_discount;
    }

    public void setCouponDiscount(int couponDiscount) {
        this.coupon_discount = couponDiscount;
    }

    public int getCouponTotalQuantity() {
        return coupon_total_quantity;
    }

    public void setCouponTotalQuantity(int couponTotalQuantity) {
        this.coupon_total_quantity = couponTotalQuantity;
    }

    public int getCouponRemainQuantity() {
        return coupon_remain_quantity;
    }

    public void setCouponRemainQuantity(int couponRemainQuantity) {
        this.coupon_remain_quantity = couponRemainQuantity;
    }

    public long getCouponStartTime() {
        // Parses the text as a count of seconds and scales it to milliseconds, e.g. "120" gives
        // 120000. A null or non-numeric value throws NumberFormatException.
        return Long.parseLong(coupon_start_time) * 1000;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.coupon_start_time = couponStartTime;
    }

    public long getCouponEndTime() {
        // Same conversion as the start time: seconds text times 1000; null or non-digit text
        // throws.
        return Long.parseLong(coupon_end_time) * 1000;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.coupon_end_time = couponEndTime;
    }

    public double getPromotionRate() {
        // Multiplying by 1.0d first forces double division, so 150 gives 0.15 rather than the 0
        // that integer division would give.
        return (promotion_rate * 1.0d) / 1000;
    }

    public void setPromotionRate(int promotionRate) {
        this.promotion_rate = promotionRate;
    }

    //原价
    public double getOriginalPrice() {
        // The original price comes from the group price, not the normal price; 1990 gives 19.9.
        return (min_group_price * 1.0d) / 100;
    }

    //券后价
    public double getDiscountPrice() {
        // The subtraction happens in int before the conversion: a price of 1990 with a discount of
        // 300 gives 1690, then 16.9. A discount larger than the price gives a negative result.
        return ((min_group_price - coupon_discount) * 1.0d) / 100;
    }

    //优惠金额
    public double getCouponPrice() {
        // A discount of 300 gives 3.0.
        return coupon_discount * 1.0d / 100;
    }


}
