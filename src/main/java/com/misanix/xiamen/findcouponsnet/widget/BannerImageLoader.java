/*
 * Adapts the banner library's image loader to this app. Every item in the banner's data is cast to
 * ConfigBean, and its image URL is passed to ImageUtil.showImage. An item of any other type throws
 * ClassCastException.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.content.Context;
import android.widget.ImageView;

import com.misanix.xiamen.findcouponsnet.bean.ConfigBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner page loader: each item of the banner's list is a ConfigBean, shown by its image URL.
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageUtil.showImage(context, ((ConfigBean) path).getImageUrl(), imageView);
    }
}
