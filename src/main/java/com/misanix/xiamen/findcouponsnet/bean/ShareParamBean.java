/*
 * Holds the values gathered for one share. These are an agent id, a commodity id, recommended and
 * general text content, short and long URLs, a taoKouLing string, a QR code URL and an array of
 * small image URLs. Plain getters and setters only.
 */
package com.misanix.xiamen.findcouponsnet.bean;

public class ShareParamBean {
    /**
     * A boxed Long, so null can mean no agent apart from an id of 0. The explicit null
     * initializers match Java's default for reference fields.
     */
    private Long agentId = null;
    private String commodityId;
    private String recommendedContent = null;
    private String shortUrl = null;
    private String longUrl = null;
    private String taoKouLing = null;
    private String content = null;
    private String weappQrcodeUrl;
    /**
     * The setter stores the caller's array reference, so later changes to that array show through
     * getSmallImages.
     */
    private String[] smallImages;

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public String getRecommendedContent() {
        return recommendedContent;
    }

    public void setRecommendedContent(String recommendedContent) {
        this.recommendedContent = recommendedContent;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    public String getTaoKouLing() {
        return taoKouLing;
    }

    public void setTaoKouLing(String taoKouLing) {
        this.taoKouLing = taoKouLing;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWeappQrcodeUrl() {
        return weappQrcodeUrl;
    }

    public void setWeappQrcodeUrl(String weappQrcodeUrl) {
        this.weappQrcodeUrl = weappQrcodeUrl;
    }

    public String[] getSmallImages() {
        return smallImages;
    }

    public void setSmallImages(String[] smallImages) {
        this.smallImages = smallImages;
    }
}
