/*
 * Outermost holder of a goods-detail reply, keeping the list wrapper under goods_detail_response;
 * the getter returns null until the wrapper is set.
 */
package com.misanix.xiamen.findcouponsnet.bean.pdd;

/**
 * 拼多多返回实体类
 */
public class PddReturnBean {
    private PddListBean goods_detail_response;

    public PddListBean getResponse() {
        return goods_detail_response;
    }

    public void setResponse(PddListBean response) {
        this.goods_detail_response = response;
    }
}
