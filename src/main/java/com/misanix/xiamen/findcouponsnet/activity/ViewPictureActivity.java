/*
 * Shows the pictures from the "pictureList" extra in a full-screen pager, starting at "position",
 * with the page number and total shown. Each page is an ImageView made in instantiateItem and
 * removed in destroyItem, and a tap on it closes the screen. On opening, the pager is scaled up
 * out of the bounds of the tapped thumbnail passed in "attrs".
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 查看大图：pages through "pictureList" from "position". A tap on a picture closes the screen.
 */
public class ViewPictureActivity extends BaseActivity {

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    @ViewInject(R.id.page_text)
    private TextView pageText;

    /**
     * Read by both the pager adapter and setPageText.
     */
    private ArrayList<String> pictureList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_picture);
        ViewUtils.inject(this);

        Bundle bundle = getIntent().getExtras();
        pictureList = bundle.getStringArrayList("pictureList");
        int position = bundle.getInt("position");
        int[] attrs = bundle.getIntArray("attrs");

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictureList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The view itself is the key returned by instantiateItem, so the two are compared
                // directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPictureActivity.this);
                // This overload leaves the fit to the view, so the whole picture shows.
                ImageUtil.showImage(ViewPictureActivity.this, pictureList.get(position), imageView, (ImageUtil.OnLoadPictureListener) null);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPageText(position);
            }
        });
        // Moving to the item it is already on, as with position 0, fires no page change, so the
        // text is also set directly below.
        viewPager.setCurrentItem(position);
        setPageText(position);

        // The pictures grow out of the tapped thumbnail; attrs holds its x, y, width and height in
        // the window.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a thumbnail at x 100, 200 pixels wide on a 1080-pixel-wide screen starts at
        // 200/1080, about 0.19 of full width, around x 200, its centre.
        ScaleAnimation animation = new ScaleAnimation(attrs[2] * 1f / dm.widthPixels, 1f, attrs[3] * 1f / dm.heightPixels, 1f,
                Animation.ABSOLUTE, attrs[0] + attrs[2] / 2f, Animation.ABSOLUTE, attrs[1] + attrs[3] / 2f);
        animation.setDuration(300);
        viewPager.startAnimation(animation);
    }

    private void setPageText(int position) {
        // Shown one-based: the first picture reads "1/" and the total.
        pageText.setText((position + 1) + "/" + pictureList.size());
    }

    /** 左侧返回按钮及标题 */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "查看大图";
    }
}
