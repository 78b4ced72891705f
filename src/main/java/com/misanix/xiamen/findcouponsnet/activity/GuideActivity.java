/*
 * Full-screen first-run guide that shows one page per image in imageArr inside a ViewPager with a
 * CircleIndicator. initData inflates every page up front into viewList, and the anonymous
 * PagerAdapter only adds and removes those same views, so the adapter is attached after initData
 * runs. Only the last page shows a button, which opens MainActivity and closes the guide.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.widget.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseParentActivity {
    private ViewPager guiderViewpager;
    private CircleIndicator indicator;
    private List<View> viewList;
    /**
     * The number of entries sets the number of pages; the page for the last entry is the one with
     * the button.
     */
    private static int[] imageArr = {R.mipmap.icon_welcome_page_1,
            R.mipmap.icon_welcome_page_2,
            R.mipmap.icon_welcome_page_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setListenClipText(false);
        initData();
        // Attached after initData because the adapter reads viewList for both its count and its
        // pages.
        guiderViewpager.setAdapter(pagerAdapter);
        indicator.setViewPager(guiderViewpager);
    }

    private void initData(){
        guiderViewpager=(ViewPager) findViewById(R.id.guider_viewpager);
        indicator=(CircleIndicator) findViewById(R.id.indicator);
        viewList=new ArrayList<>();
        for (int i = 0; i < imageArr.length; i++) {
            //加载布局
            View viewWelcome = LayoutInflater.from(this).inflate(R.layout.welcome_page, null);
            ImageView imageView = (ImageView) viewWelcome.findViewById(R.id.welcome_image);
            TextView textView = (TextView) viewWelcome.findViewById(R.id.welcome_button);

            //赋值
            imageView.setBackgroundResource(imageArr[i]);
            viewList.add(viewWelcome);

            // With three images, i == 2 is the last page, so pages 0 and 1 hide the button.
            if (i == imageArr.length - 1) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        // Finishing removes the guide from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                });
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pages are never rebuilt: instantiateItem re-adds the cached view for a position and
     * destroyItem only detaches it. isViewFromObject can compare by identity because the key
     * returned is the view itself.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "title";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
}
