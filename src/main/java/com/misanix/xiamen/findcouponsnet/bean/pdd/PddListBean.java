/*
 * Wraps the list of goods records found under the goods_details key; the getter returns the held
 * list, which is null until set.
 */
package com.misanix.xiamen.findcouponsnet.bean.pdd;

import java.util.List;

public class PddListBean {
    private List<PddDetailBean> goods_details;

    public List<PddDetailBean> getDetail() {
        return goods_details;
    }

    public void setDetail(List<PddDetailBean> detail) {
        this.goods_details = detail;
    }
}
