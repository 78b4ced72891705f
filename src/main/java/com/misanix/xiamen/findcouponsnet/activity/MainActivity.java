/*
 * Hosts the app's main screen: four tab fragments behind an XRadioGroup, plus a startup chain of
 * network calls. onCreate loads the stored user, resumes push, builds the dialogs and asks for the
 * profit rate. The tab fragments are built, and initData runs, only when that request succeeds in
 * onApiResult. initData requests popup goods, user info, a channel report or a guest login. Each
 * goods result, good or bad, leads to checkNextDialog, which shows the one-time guide and then
 * checks for updates. Tab changes go from radioGroup.check through onCheckedChanged to
 * switchFragment, which keeps mCurrentFrag on the fragment being shown.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jzvd.JZVideoPlayer;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ProfitRateBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UpdateBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.callback.OnChangeTabListener;
import com.misanix.xiamen.findcouponsnet.fragment.BaseFragment;
import com.misanix.xiamen.findcouponsnet.fragment.SouQuanFragment;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;
import com.misanix.xiamen.findcouponsnet.fragment.MineFragment;
import com.misanix.xiamen.findcouponsnet.fragment.ShareFragment;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.updateversion.DownloadService;
import com.misanix.xiamen.findcouponsnet.utils.AppManager;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.PushUtil;
import com.misanix.xiamen.findcouponsnet.utils.SPUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogBaoKuan;
import com.misanix.xiamen.findcouponsnet.widget.DialogGuide;
import com.misanix.xiamen.findcouponsnet.widget.DialogUpdate;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.util.ArrayList;

import me.shihao.library.XRadioGroup;

public class MainActivity extends BaseParentActivity implements View.OnClickListener, OnChangeTabListener, XRadioGroup.OnCheckedChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Each tag names one tab's fragment in the FragmentManager; it is used both when adding it and
     * when finding copies restored after the activity is recreated.
     */
    private final String TAG_MAIN = "mainFragment";
    private final String TAG_FULI = "fuliFragment";
    private final String TAG_QUAN = "quanFragment";
    private final String TAG_MINE = "mineFragment";

    /**
     * mCurrentFrag stays null until initFragment runs, so onResume treats that state as not being
     * on the share tab.
     */
    private BaseFragment mPreviousFrag;
    private BaseFragment mCurrentFrag;

    /**
     * Starting tab from the intent's "index" extra; 0 to 3 pick a button in onChangeTab, and any
     * other value changes nothing there.
     */
    private int tabIndex = 0;
    private FragmentManager fm;
    private MainFragment mainFragment;
    private SouQuanFragment fuliFragment;
    private ShareFragment shareFragment;
    private MineFragment mineFragment;

    private Activity activity;

    @ViewInject(R.id.main_tab_radio_1)
    private RadioButton radioButton1;
    @ViewInject(R.id.main_tab_radio_2)
    private RadioButton radioButton2;
    @ViewInject(R.id.main_tab_radio_3)
    private RadioButton radioButton3;
    @ViewInject(R.id.main_tab_radio_4)
    private RadioButton radioButton4;
    @ViewInject(R.id.radio_group)
    private XRadioGroup radioGroup;
    @ViewInject(R.id.guide_image)
    private ImageView guideImage;
    private int guideIndex;
    /**
     * With an empty array, the first click on the guide image already makes guideIndex >= length,
     * so the image is hidden.
     */
    private int[] image = new int[0];
    /**
     * Time of the last back press at the task root, in milliseconds; starting at 0 means the first
     * press always shows the exit toast.
     */
    private long mExitTime;
    private UserBean user;
    private Intent serviceIntent;
    private DialogUpdate dialogUpdate;
    /**
     * Set from the update result before the dialog is shown, and read when the user taps update.
     */
    private String downloadUrl;

    private DialogBaoKuan dialogBaoKuan;

    private DialogGuide dialogGuide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        // getInt returns 0 when "index" is absent, so the home tab is the default.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            tabIndex = b.getInt("index");
        }

        setTransparentStatusBar();
        activity = this;

        guideImage.setVisibility(View.GONE);
        fm = getSupportFragmentManager();

        // A null user means nobody is stored; getProfitRate and initData branch on it.
        user = App.getUser(this);
        initJPush();
        initDialog();

        // After recreation the FragmentManager restores the old tab fragments. They are removed
        // because initFragment creates and adds new instances, and the restored copies would
        // otherwise stay in frame_layout next to them.
        if (savedInstanceState != null) {
            FragmentTransaction ft = this.fm.beginTransaction();
            removeFragmentByTag(ft, TAG_MAIN);
            removeFragmentByTag(ft, TAG_FULI);
            removeFragmentByTag(ft, TAG_QUAN);
            removeFragmentByTag(ft, TAG_MINE);
            ft.commitAllowingStateLoss();
        }
        // Start of the startup chain; nothing else is loaded until this request answers.
        getProfitRate();
    }

    // Tabs that were never opened have no fragment to remove.
    private void removeFragmentByTag(FragmentTransaction ft, String tag) {
        Fragment fragment = this.fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.remove(fragment);
        }
    }

    /**
     * Runs from the GET_PROFIT_RATE success callback, which can arrive after the activity is
     * finishing, hence the guard. It creates all four fragments but adds only the main one; the
     * others are added the first time switchFragment reaches them.
     */
    public void initFragment() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        radioGroup.setOnCheckedChangeListener(this);
        mainFragment = MainFragment.newInstance();
        mainFragment.setOnChangeTabListener(this);
        fuliFragment = SouQuanFragment.newInstance();
        shareFragment = ShareFragment.newInstance();
        mineFragment = MineFragment.newInstance();

        mCurrentFrag = mainFragment;
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws when
        // state was already saved, since this runs from a network callback.
        fm.beginTransaction().add(R.id.frame_layout, mCurrentFrag, TAG_MAIN).commitAllowingStateLoss();
        // For example, index 3 checks radio_4; onCheckedChanged then calls switchFragment(main,
        // mine, TAG_MINE), which hides main and adds mine.
        onChangeTab(tabIndex);
    }

    /**
     * The flag is saved before the dialog shows, so once it is true later calls skip the guide
     * even if it was dismissed early.
     */
    private void startGuide() {
        if (!SPUtil.getBoolean(this, "guideInfo", "isMainPageGuide")) {
            SPUtil.save(this, "guideInfo", "isMainPageGuide", true);
            dialogGuide.show();
        }
    }

    /**
     * The progress is dismissed in the GET_PROFIT_RATE success branch.
     */
    private void getProfitRate() {
        Progress.show(activity, "加载中");
        if (user != null) {
            HttpApi.getProfitRate(this, String.valueOf(user.getId()));
        } else {
            HttpApi.getProfitRate(this, null);
        }
    }

    /**
     * A stored user gets popup goods, a user info refresh and, until a SET_APP_CHANNEL success
     * marks it reported, a channel report, so a failed report is tried again on a later start.
     * Without a user, goods are asked for id 0, the login flag is cleared and a guest login runs
     * if a device id exists.
     */
    private void initData() {
        String channel = App.getChannel(activity);
        Log.e(TAG, "channel = " + channel);
        if (user != null) {
            HttpApi.getDialogGoods(this, user.getId(), 0);
            HttpApi.getUserInfo(this, user.getId(), user.getAccessToken());

            if (!App.isReportChannel(this)) {
                HttpApi.setAppChannel(this, user.getId(), user.getAccessToken(), channel);
            }
        } else {
            HttpApi.getDialogGoods(this, 0L, 0);
            App.setUserLogin(activity, false);
            String deviceId = App.getDeviceId(activity);
            if (!StringUtil.isEmpty(deviceId)) {
                Progress.show(activity, "请稍候");
                HttpApi.loginAsGuest(this, deviceId, channel);
            }
        }

    }

    private void initJPush() {
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        PushUtil.getInstance().setAlias(activity);
    }

    private void initDialog() {
        dialogUpdate = new DialogUpdate(activity);
        // serviceIntent is kept in a field so onDestroy can stop the download service.
        dialogUpdate.setWindowListener(new DialogUpdate.OnWindowUpdateListener() {
            @Override
            public void onUpdateClick() {
                serviceIntent = new Intent(activity, DownloadService.class);
                serviceIntent.putExtra("downloadUrl", downloadUrl);
                startService(serviceIntent);
            }

            @Override
            public void onNotUpdateClick() {
            }
        });

        dialogBaoKuan = new DialogBaoKuan(activity);
        // Back and outside touches don't close this popup.
        dialogBaoKuan.setBackEnable(false);
        dialogBaoKuan.setTouchOutsideCancelable(false);
        dialogBaoKuan.setWindowListener(new DialogBaoKuan.OnWindowBaoKuanListener() {
            @Override
            public void onItemClick(MainDataBean mainDataBean) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("mainDataBean", mainDataBean);
                IntentUtil.getInstance().jumpDetail(MainActivity.this, DetailActivity.class, bundle, false);
            }
        });

        dialogGuide = new DialogGuide(activity);
        dialogGuide.setCanceledOnTouchOutside(false);
        dialogGuide.setWindowListener(new DialogGuide.OnWindowAlertListener() {
            @Override
            public void onConfirmClick() {
                Bundle bundle = new Bundle();
                bundle.putString("url", App.webAddress + "fresh/index");
                IntentUtil.getInstance().jumpDetail(activity, WebActivity.class, bundle, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume because LoginActivity, opened from the share tab, can change
        // the stored user; the share tab check reads this field.
        user = App.getUser(this);
        // Clip text listening is turned off only while the share fragment is current, and on for
        // every other state.
        if (mCurrentFrag != null && mCurrentFrag == shareFragment) {
            setListenClipText(false);
        } else {
            setListenClipText(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_image:
                // Each tap shows the next guide picture until the index passes the end of the
                // array.
                guideIndex++;
                if (guideIndex >= image.length) {
                    guideImage.setVisibility(View.GONE);
                } else {
                    guideImage.setBackgroundResource(image[guideIndex]);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(XRadioGroup xRadioGroup, int checkedId) {
        // Saved before switching, so switchFragment knows which fragment to hide.
        mPreviousFrag = mCurrentFrag;
        switch (checkedId) {
            case R.id.main_tab_radio_1:
                switchFragment(mPreviousFrag, mainFragment, TAG_MAIN);
                break;
            case R.id.main_tab_radio_2:
                // Leaving for tabs 2, 3 and 4 releases all videos; checking tab 1 does not.
                stopVideo();
                EventUtil.addEvent(activity, "welfare_view");
                switchFragment(mPreviousFrag, fuliFragment, TAG_FULI);
                break;
            case R.id.main_tab_radio_3:
                stopVideo();
                EventUtil.addEvent(activity, "search_view");
                // Without a login, the share tab opens LoginActivity, and mCurrentFrag and the
                // shown fragment stay unchanged; the kept tab's button is checked again, so the
                // share button can be tapped once more.
                if (!App.isUserLogin(activity) || user == null) {
                    Bundle b = new Bundle();
                    b.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(activity, LoginActivity.class, b, false);
                    // Maps the current fragment back to its index: main to 0, fuli to 1, anything
                    // else to 3.
                    onChangeTab(mCurrentFrag == mainFragment ? 0 : mCurrentFrag == fuliFragment ? 1 : 3);
                } else {
                    switchFragment(mPreviousFrag, shareFragment, TAG_QUAN);
                }
                break;
            case R.id.main_tab_radio_4:
                stopVideo();
                switchFragment(mPreviousFrag, mineFragment, TAG_MINE);
                break;
            default:
                break;
        }
    }

    private void stopVideo() {
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onApiResult(boolean success, ApiEnum api, ReturnBean rb, int requestFlag) {
        if (success) {
            switch (api) {
                case SET_APP_CHANNEL:
                    App.setReportChannel(this, true);
                    Log.e(TAG, "提交渠道号成功");
                    break;
                case GET_USER_INFO:
                    Log.e(TAG, "获取用户信息成功");
                    App.setUser(this, (UserBean) rb.getData());
                    break;
                case CHECK_UPDATE:
                    Log.e(TAG, "检查更新成功");
                    UpdateBean updateBean = (UpdateBean) rb.getData();
                    // Nothing is shown when there is no data or a download is already running.
                    if (updateBean == null || DownloadService.isDownload) {
                        return;
                    }
                    // Versions are compared by string equality, not by order: a server "1.3"
                    // against an installed "1.2" shows the dialog, and so does any other differing
                    // string.
                    if (!StringUtil.isEmpty(updateBean.getVersionNumber())
                            && !updateBean.getVersionNumber().equals(App.getVersionName(this))) {
                        downloadUrl = updateBean.getDownloadUrl();
                        dialogUpdate.setVersionName(updateBean.getVersionNumber());
                        dialogUpdate.setCustomMessage(updateBean.getContent());
                        // A forced update turns off back and outside-touch dismissal before the
                        // dialog shows.
                        if (updateBean.isForceUpdate()) {
                            dialogUpdate.setTouchOutsideCancelable(false);
                            dialogUpdate.setBackEnable(false);
                        }
                        dialogUpdate.show();
                    }
                    break;
                case GET_DIALOG_GOODS:
                    ArrayList<MainDataBean> goodsBeanList = (ArrayList<MainDataBean>) rb.getData();
                    if (goodsBeanList == null || goodsBeanList.size() == 0) {
                        checkNextDialog();
                        return;
                    }
                    // The first item's group number is compared with the one last shown. For
                    // example, stored 5 and server 6 saves 6 and shows the popup; a later start
                    // that gets 6 again skips it.
                    long lastId = goodsBeanList.get(0).getGroupNumber();
                    if(lastId != SPUtil.getLong(activity, "app_data", "dialogId")){
                        SPUtil.save(activity, "app_data", "dialogId", lastId);
                        setBaoKuanData(goodsBeanList);
                    }
                    // Every goods outcome, empty, new, repeated or failed, continues to the guide
                    // and the update check.
                    checkNextDialog();
                    break;
                case LOGIN_AS_GUEST:
                    Progress.dismiss(activity);
                    // The guest user is kept in the field and in App storage, so later requests in
                    // this activity have an id.
                    user = (UserBean) rb.getData();
                    App.setUser(activity, user);
                    break;
                case GET_PROFIT_RATE:
                    Progress.dismiss(activity);
                    // Stored before the finishing check, so other screens still get the rate when
                    // this activity is closing.
                    App.profitRateBean = (ProfitRateBean) rb.getData();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // Fragments are built before initData so results can't reach tabs that don't
                    // exist yet.
                    initFragment();
                    initData();
                    break;
                default:
                    break;
            }
        } else {
            switch (api) {
                case SET_APP_CHANNEL:
                    Log.e(TAG, "提交渠道号失败");
                    break;
                case GET_USER_INFO:
                    Log.e(TAG, "获取用户信息失败");
                    break;
                case CHECK_UPDATE:
                    Log.e(TAG, "检查更新失败");
                    break;
                case GET_DIALOG_GOODS:
                    checkNextDialog();
                    break;
                case LOGIN_AS_GUEST:
                    // A failure without a ReturnBean only closes the progress; with one, its
                    // message is shown when it has text.
                    if (rb == null) {
                        Progress.dismiss(activity);
                        return;
                    }
                    if (!StringUtil.isEmpty(rb.getMessage())) {
                        Progress.dismiss(activity, false, rb.getMessage());
                    } else {
                        Progress.dismiss(activity);
                    }
                    break;
                case GET_PROFIT_RATE:
                    // On failure initFragment never runs, so the tabs stay empty behind the alert.
                    App.showApiAlert(activity, rb, "加载失败");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reached only from GET_DIALOG_GOODS results, so the guide and the update check always come
     * after the popup goods request.
     */
    private void checkNextDialog() {
        startGuide();
        HttpApi.checkUpdate(this);
    }

    @Override
    public void onChangeTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                radioGroup.check(R.id.main_tab_radio_1);
                break;
            case 1:
                radioGroup.check(R.id.main_tab_radio_2);
                break;
            case 2:
                radioGroup.check(R.id.main_tab_radio_3);
                break;
            case 3:
                radioGroup.check(R.id.main_tab_radio_4);
                break;
            default:
                break;
        }
    }

    private void setBaoKuanData(ArrayList<MainDataBean> goodsBeanList) {
        dialogBaoKuan.setData(goodsBeanList);
        dialogBaoKuan.show();
    }

    /**
     * If no app handles the market URI, startActivity throws and a toast is shown instead.
     */
    private void gotoMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns without change when from is null (before initFragment), to is null, or both are the
     * same. The tag check keeps a fragment from being added twice; later visits only hide and
     * show, so hidden tabs keep their state.
     */
    public void switchFragment(BaseFragment from, BaseFragment to, String tag) {
        if (from == null || to == null || from == to) {
            return;
        }
        this.mCurrentFrag = to;
        FragmentTransaction ft = this.fm.beginTransaction();
        if (!to.isAdded() && this.fm.findFragmentByTag(tag) == null) {
            ft.hide(from).add(R.id.frame_layout, to, tag).commitAllowingStateLoss();
        } else {
            ft.hide(from).show(to).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCustomBackPressed() {
        // When this isn't the task root, one press closes every activity. At the root two presses
        // are needed: presses at 10000 and 11500 ms differ by 1500, which is within 3000, so the
        // app exits; a third at 14500 would show the toast again.
        if (!isTaskRoot()) {
            AppManager.getAppMAnager().finishAllActivity(this);
            finish();
        } else if ((System.currentTimeMillis() - mExitTime) > 3000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序",
                    Toast.LENGTH_LONG).show();
            mExitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppMAnager().finishAllActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // serviceIntent is set only after the update button was tapped, so the service is stopped
        // only if it was started.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        App.releaseAlibc();
        stopVideo();
    }
}
