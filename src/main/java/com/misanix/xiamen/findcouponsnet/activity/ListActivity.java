/*
 * Shows one activity's items as scrollable tabs, one list fragment per tab, and lets a logged-in
 * user share its link as a picture. onCreate reads apiCode from the intent and calls getData,
 * which requests the activity, passing the user id when one is stored. onApiResult then sets the
 * title, builds the fragments and pager once and, for a logged-in user, fetches the share link
 * into shareUrl. The isShare flag carries a share tap across that round trip so the dialog opens
 * only when the link arrives. The dialog's WeChat and Moment choices download the picture at
 * shareUrl off the main thread and pass it to the system share chooser.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.ActivityBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.fragment.BaseFragment;
import com.misanix.xiamen.findcouponsnet.fragment.ListFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogShare;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListActivity extends BaseActivity implements View.OnClickListener, DialogShare.OnShareClickListener {

    private final String TAG = "DetailActivity";

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;
    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;

    /**
     * Created in initFragments and attached in initViewPager, so initFragments has to run first.
     */
    private FragmentPagerAdapter pagerAdapter;

    private Context context;
    private String[] tabTitleList;
    /**
     * Filled once; an empty list is how onApiResult tells that the tabs are not built yet, so a
     * later reload for sharing does not add the tabs again.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();

    private String apiCode;
    private UserBean user;
    private ActivityBean activityBean;

    private DialogShare dialogShare;
    /**
     * Set by either share-link response; while it is empty, a share tap reloads instead of opening
     * the dialog.
     */
    private String shareUrl;
    /**
     * True only from a share tap that had no link until the response that ends it; every failure
     * clears it.
     */
    private boolean isShare = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ViewUtils.inject(this);
        context = this;
        // Without extras or an apiCode, apiCode stays null and getData sends no request, so the
        // screen stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("apiCode") != null) {
                apiCode = bundle.getString("apiCode");
            }
        }
        setRightTextEvent("分享", this);
        initDialog();
        getData(false);
    }

    private void initDialog() {
        dialogShare = new DialogShare(context);
        dialogShare.setWindowListener(this);
    }

    /**
     * Reads the user again on each call so a login made after onCreate is used, and records
     * isShare so the later responses know whether a tap is waiting.
     */
    private void getData(boolean isShare) {
        this.isShare = isShare;
        user = App.getUser(context);
        if (!StringUtil.isEmpty(apiCode)) {
            if (user != null) {
                HttpApi.getActivity(this, String.valueOf(user.getId()), apiCode, null, 1, 1);
            } else {
                HttpApi.getActivity(this, null, apiCode, null, 1, 1);
            }
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum api, ReturnBean<?> bean, int code) {
        if (success) {
            switch(api) {
                case GET_ACTIVITY:
                    // A null body stops here, before the title, tabs or share link are touched.
                    activityBean = (ActivityBean) bean.getData();
                    if (activityBean == null) return;
                    setTitle(activityBean.getTitle());
                    if (fragmentList.size() == 0) {
                        tabTitleList = activityBean.getAllTab();
                        initFragments();
                        initViewPager();
                    }
                    // Fetches the share link after each load so a later tap can open the dialog at
                    // once; it needs the id and token, hence the login check.
                    if (App.isUserLogin(context)) HttpApi.getShareEventUrl(this, user.getId(), user.getAccessToken(), activityBean.getActivityId());
                    break;

                case GET_SHARE_EVENT_URL:
                    Progress.dismiss(context);
                    shareUrl = (String) bean.getData();
                    // The automatic fetch after a load only stores the link; the dialog opens only
                    // when a tap is waiting.
                    if (isShare) {
                        isShare = false;
                        dialogShare.show();
                    }
                    break;

                case GET_SHARE_ACTIVITY_URL:
                    Progress.dismiss(context);
                    shareUrl = (String) bean.getData();
                    if (isShare) {
                        isShare = false;
                        dialogShare.show();
                    }
                    break;
            }
        } else {
            // A failure ends a pending share. Only share-link failures raise an alert; a failed
            // GET_ACTIVITY only takes the progress down.
            isShare = false;
            switch(api) {
                case GET_ACTIVITY:
                    Progress.dismiss(context);
                    break;

                case GET_SHARE_EVENT_URL:
                    App.showApiAlert(context, bean, "获取分享链接失败");
                    break;

                case GET_SHARE_ACTIVITY_URL:
                    App.showApiAlert(context, bean, "获取分享链接失败");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_right_text:
                if (App.isUserLogin(context)) {
                    // Both the loaded activity and the link are needed; if either is missing, a
                    // reload starts whose success chain ends in GET_SHARE_EVENT_URL opening the
                    // dialog.
                    if (activityBean != null && !StringUtil.isEmpty(shareUrl)) {
                        dialogShare.show();
                    } else {
                        Progress.show(context, "请稍候");
                        getData(true);
                    }
                } else {
                    // With isCheck true and no jumpClass, LoginActivity just closes after a
                    // successful login, returning the user here to tap share again.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(this, LoginActivity.class, bundle, false);
                }
                break;
        }
    }

    private void initViewPager() {
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive when swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(0);
        viewPager.setCurrentItem(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // Scrollable mode lets any number of tabs fit; setupWithViewPager then takes the tab
        // labels from getPageTitle.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_black), getResources().getColor(R.color.main_text_color));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Makes one ListFragment per tab title, each given apiCode and its tabName; three titles give
     * three fragments at positions 0 to 2 and an adapter count of 3.
     */
    private void initFragments() {
        for (int i = 0; i < tabTitleList.length; i++) {
            ListFragment fragment = ListFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("apiCode", apiCode);
            bundle.putString("tabName", tabTitleList[i]);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes match fragmentList because both come from the same loop over
                // tabTitleList.
                return tabTitleList[position];
            }
        };
    }

    @Override
    public String setTitle() {
        return "";
    }

    @Override
    public int setIcon() {
        return 1;
    }

    /* 分享回调接口 */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The failure toast appends the error's message to the fixed text.
            Toast.makeText(ListActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ListActivity.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ListActivity.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onShareQQ() {
    }

    @Override
    public void onShareQzone() {
    }

    @Override
    public void onShareMoment() {
        // Moment and WeChat both share the downloaded picture through the system chooser, not
        // through the share library.
        shareImage();
    }

    @Override
    public void onShareWechat() {
        shareImage();
    }

    @SuppressLint("CheckResult")
    private void shareImage() {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                File file = FileUtil.downloadPicture(shareUrl);
                if (file != null) emitter.onNext(file);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) {
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                imageUris.add(Uri.fromFile(file));
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                share.setType("image/jpeg");
                context.startActivity(Intent.createChooser(share, "分享"));
            }
        });
    }

    /**
     * Does nothing until both the activity and the link are loaded; it then shares a web card with
     * the activity title, the app logo thumb and a fixed description, reporting the outcome to
     * shareListener.
     */
    private void shareUrl(SHARE_MEDIA media) {
        if (activityBean != null && !StringUtil.isEmpty(shareUrl)) {
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(activityBean.getTitle());
            web.setThumb(new UMImage(this, R.mipmap.icon_share_logo));
            web.setDescription("你们想要的优惠商品都在这里了～数量不多，赶快来抢！");
            new ShareAction(this).withMedia(web)
                    .setPlatform(media)
                    .setCallback(shareListener)
                    .share();
        }
    }
}
