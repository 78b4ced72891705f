/*
 * Computes the share earnings shown for a goods item from its commission and the app-wide rates in
 * App.profitRateBean. Each method multiplies the commission by a base rate and by a reward rate,
 * then formats both parts with StringUtil.getFormatPrice. It parses the formatted parts back and
 * adds them, so the total is the sum of the formatted parts rather than of the raw products. A
 * missing rate bean or item gives an empty string.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;

/**
 * @ClassName: PddUtil
 * @Description: 拼多多相关工具类
 */
public class PddUtil {
    private PddUtil(){

    }

    public static String getShareBenefitString(MainDataBean shareGoods){
        if (App.profitRateBean == null || shareGoods == null) return "";
        double totalBenefit = 0;
        // Example: commission 10 with rates 0.5 and 0.2 gives a base of 5 and a reward of 2, for a
        // total of 7.
        double eatBenefit = // 吃利益计算
                shareGoods.getCommission()
                * App.profitRateBean.getProfitToSelfRate();
        String eatBenefitStr = StringUtil.getFormatPrice(eatBenefit);
        double bossBenefit = shareGoods.getCommission()
                * App.profitRateBean.getToAdvanceAwardRate();
        String bossBenefitStr = StringUtil.getFormatPrice(bossBenefit);
        double bothBenefit = Double.valueOf(eatBenefitStr)
                + Double.valueOf(bossBenefitStr);
        // totalBenefit starts at zero and receives only this one sum.
        totalBenefit += bothBenefit;
        UserBean user = App.getUser(App.getInstance());
        if (user == null){
            return "赚" + "¥" + StringUtil.getFormatPrice(totalBenefit);
        }
        int vipType = user.getVipType();
        // Only users with vipType 2 see the reward part. With no user or any other type, only the
        // total is shown.
        if (vipType != 2){
            return "赚" + "¥" + StringUtil.getFormatPrice(totalBenefit);
        }
        return "赚¥" + StringUtil.getFormatPrice(totalBenefit) + " (含奖励¥"
                + StringUtil.getFormatPrice(bossBenefit)
                + ")";
    }

    public static String getShareBenefitPrice(MainDataBean shareGoods){
        if (App.profitRateBean == null || shareGoods == null) return "";
        // 吃利益计算
        double eatBenefit = shareGoods.getCommission()
                * App.profitRateBean.getProfitToSelfRate();
        String eatBenefitStr = StringUtil.getFormatPrice(eatBenefit);
        double bossBenefit = shareGoods.getCommission()
                * App.profitRateBean.getSupremoAwardRate();
        String bossBenefitStr = StringUtil.getFormatPrice(bossBenefit);
        double bothBenefit = Double.valueOf(eatBenefitStr)
                + Double.valueOf(bossBenefitStr);
        return StringUtil.getFormatPrice(bothBenefit);
    }

    public static String getYongJin(MainDataBean shareGoods){
        if (App.profitRateBean == null || shareGoods == null) return "";
        // 吃利益计算
        double eatBenefit = shareGoods.getCommission()
                * App.profitRateBean.getProfitToSelfRate();
        String eatBenefitStr = StringUtil.getFormatPrice(eatBenefit);
        double bossBenefit = shareGoods.getCommission()
                * App.profitRateBean.getToAdvanceAwardRate();
        String bossBenefitStr = StringUtil.getFormatPrice(bossBenefit);
        double bothBenefit = Double.valueOf(eatBenefitStr)
                + Double.valueOf(bossBenefitStr);
        // Shows the total together with its base and reward parts; in the example above that is 7,
        // made of 5 plus 2.
        return "佣金:¥" + StringUtil.getFormatPrice(bothBenefit)
                + " (基础¥" + eatBenefitStr
                + "+奖励¥" + bossBenefitStr
                + ")";
    }

}
