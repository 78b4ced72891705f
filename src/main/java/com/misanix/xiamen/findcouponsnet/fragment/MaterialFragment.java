/*
 * Shows one tab of a paged list of material posts for a circle type, and lets the user open, save
 * and share each post. initView reads the tab index and circle type from the arguments, resets the
 * paging state and builds the list. The first page is then fetched at once or when the tab first
 * becomes visible. Each reply reaches onApiResult, which adds the page to newList and hands both
 * lists to NotifyUtil, whose adapter was built on oldList. Sharing saves a post's pictures one at
 * a time through Glide, using the shared fileIndex and fileList, then opens a system share chooser
 * with the files and the text.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.DetailActivity;
import com.misanix.xiamen.findcouponsnet.activity.ViewPictureActivity;
import com.misanix.xiamen.findcouponsnet.adapter.MaterialAdapter;
import com.misanix.xiamen.findcouponsnet.bean.CircleTypeBean;
import com.misanix.xiamen.findcouponsnet.bean.MaterialBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.service.DownloadPictureService;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.NotifyUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The adapter reports row taps through the listener methods overridden below.
 */
public class MaterialFragment extends BaseFragment implements MaterialAdapter.OnAdapterClickListener {

    private static final String TAG = "MainChildFragment";

    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private View view;
    private Activity context;

    private MaterialAdapter adapter;
    private NotifyUtil notifyUtil;

    /**
     * pageNum is the 1-based page last asked for; pageSize stays at 10 items per request.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * isLoad marks that this tab's first request was sent, so it is not sent twice. isClear tells
     * the next non-empty reply to replace newList instead of adding to it.
     */
    private boolean isLoad, isClear;
    /**
     * The tab position from the arguments: tab 0 loads when its view is made, the others on first
     * visibility.
     */
    private int index;
    private UserBean user;
    /**
     * Position in the current post's picture list while sharing; the Glide chain moves it forward
     * and sets it back to 0 after the last picture.
     */
    private int fileIndex = 0;
    /**
     * Picture files saved for the share under way; emptied at the start of each share.
     */
    private ArrayList<File> fileList = new ArrayList<>();

    /**
     * oldList is the list the adapter was built on. newList gathers every page received, and both
     * go to NotifyUtil after each page.
     */
    private ArrayList<MaterialBean> oldList = new ArrayList<>();
    private ArrayList<MaterialBean> newList = new ArrayList<>();

    private CircleTypeBean circleTypeBean;

    public static MaterialFragment newInstance() {
        return new MaterialFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_material, container, false);
        ViewUtils.inject(this, view);
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleTypeBean = (CircleTypeBean) bundle.getSerializable("CircleTypeBean");
            index = bundle.getInt("index");
        }
        user = App.getUser(context);
        // Runs on every view creation, so a recreated view starts again from page 1 with empty
        // lists.
        initMainData();
        initView();
        // Tab 0 loads here, and so does a tab shown before its view was made (a jump straight to
        // it). Other tabs wait for setUserVisibleHint, so a tab that is never shown makes no
        // request.
        if (index == 0 || getUserVisibleHint()) {
            isLoad = true;
            getData();
        }
        return view;
    }

    private void initMainData() {
        pageNum = 1;
        isLoad = false;
        isClear = true;
        fileList.clear();
        oldList.clear();
        newList.clear();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.x20, R.color.bg_grey));
        adapter = new MaterialAdapter(context, oldList);
        adapter.setAdapterClickListener(this);
        // Pages of data are passed to NotifyUtil, which wraps the adapter, rather than to the
        // adapter directly.
        notifyUtil = new NotifyUtil(adapter);
        mRecyclerView.setAdapter(adapter);
    }

    private void getData() {
        // A missing user or circle type is sent as id 0.
        HttpApi.getCouponCircle(this,
                user == null ? 0 : user.getId(), circleTypeBean != null ? circleTypeBean.getId() : 0, pageNum, pageSize);
    }

    /**
     * Called after every API reply, successful or not, before the result is read.
     */
    private onRequestFinishListener requestListener;

    public void setOnRequestFinishListener(onRequestFinishListener listener) {
        requestListener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tab 0 is left out because initView always loads it; isLoad stops later visibility
        // changes from fetching again.
        if (isVisibleToUser && !isLoad && index != 0) {
            isLoad = true;
            getData();
        }
    }

    @Override
    public void onApiResult(boolean successful, ApiEnum api, ReturnBean returnBean, int requestCode) {
        // Runs for every reply, including the one from transmitCouponCircle, which matches no case
        // below.
        finishRefresh();
        if (requestListener != null) {
            requestListener.onRequestFinish();
        }
        if (successful) {
            switch (api) {
                case GET_COUPON_CIRCLE:
                    ArrayList<MaterialBean> materialList = (ArrayList<MaterialBean>) returnBean.getData();
                    // A null or empty page changes nothing: the lists stay as they were and
                    // isClear keeps its value. Example: after a refresh, with newList holding 20
                    // items, a 10-item reply clears it to those 10; a later load-more reply of 10
                    // makes it 20.
                    if (materialList != null && materialList.size() != 0) {
                        if (isClear) {
                            newList.clear();
                            isClear = false;
                        }
                        newList.addAll(materialList);
                        notifyUtil.notifyDataChanged(oldList, newList);
                    }
                    break;
            }
        } else {
            switch (api) {
                case GET_COUPON_CIRCLE:
                    // A failed next page is asked for again by the next load-more.
                    if (pageNum > 1) pageNum--;
                    App.showApiAlert(context, returnBean, "加载失败");
                    break;
            }
        }
    }

    @Override
    public void onAdapterItemClick(int position, MaterialBean materialBean) {

    }

    @Override
    public void onBuyClick(int position, MaterialBean materialBean) {
        Bundle bundle = new Bundle();
        // The detail screen gets the post's goods info under the key mainDataBean, not the post
        // itself.
        bundle.putSerializable("mainDataBean", materialBean.getSearchGoodsInfo());
        IntentUtil.getInstance().jumpDetail(getActivity(), DetailActivity.class, bundle, false);
    }

    @Override
    public void onUnlockClick(int position, MaterialBean materialBean) {

    }

    @Override
    public void onSavePicture(int position, final MaterialBean materialBean, final String content) {
        // The work runs only from the permission callback; without storage permission only a toast
        // is shown.
        getPermission(new IPermissionCallback() {
            @Override
            public void hasPermission(int requestCode, String[] permissions) {
                ArrayList<String> downloadList = new ArrayList<>();
                // A video takes precedence, so a post with a video URL has none of its pictures
                // downloaded. The text is copied only when something is queued, since the empty
                // case returns first.
                if (!StringUtil.isEmpty(materialBean.getVideoUrl())) {
                    downloadList.add(materialBean.getVideoUrl());
                } else if (materialBean.getImageUrls() != null && materialBean.getImageUrls().size() > 0) {
                    downloadList.addAll(materialBean.getImageUrls());
                } else {
                    Toast.makeText(context, "没有可下载的内容哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                download(downloadList);
                App.copyText(content, "已复制文案");
            }

            @Override
            public void notPermission(int requestCode, String[] permissions) {
                Toast.makeText(context, "无法获取存储权限", Toast.LENGTH_SHORT).show();
            }
        }, 86, P_Storage);
    }

    private void download(ArrayList<String> list) {
        // The URLs go to DownloadPictureService under the extra urlList, and the fragment does not
        // wait for the download.
        Intent intent = new Intent(context, DownloadPictureService.class);
        intent.putStringArrayListExtra("urlList", list);
        context.startService(intent);
    }

    @Override
    public void onTransmit(int position, final MaterialBean materialBean, final String content) {
        getPermission(new IPermissionCallback() {
            @Override
            public void hasPermission(int requestCode, String[] permissions) {
                // Cleared before the null check so that files from an earlier share never join
                // this one.
                fileList.clear();
                if (materialBean == null) {
                    return;
                }
                // The text goes to the clipboard as well as into the share intent.
                App.copyText(content, "已复制文案");
                downloadPicture(materialBean, content);
                // The row's count goes up by one locally at once, and the server is told of the
                // share separately.
                adapter.updateTransmitCount(position, materialBean.getShareCount() + 1);
                HttpApi.transmitCouponCircle(MaterialFragment.this, materialBean.getId());
            }

            @Override
            public void notPermission(int requestCode, String[] permissions) {
                Toast.makeText(context, "无法获取存储权限", Toast.LENGTH_SHORT).show();
            }
        }, 86, P_Storage);

    }

    @Override
    public void onViewPicture(ArrayList<String> imageUrls, int position, View view) {
        // Guards against a position past the end: with 3 URLs, positions 0 to 2 pass and 3
        // returns.
        if (imageUrls == null || imageUrls.size() - 1 < position) {
            return;
        }
        Intent intent = new Intent(getActivity(), ViewPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("pictureList", imageUrls);
        bundle.putInt("position", position);
        // Passes the tapped view's window position and size under the key attrs.
        bundle.putIntArray("attrs", getLocationAttr(view));
        intent.putExtras(bundle);
        startActivity(intent);
        context.overridePendingTransition(R.anim.dialog_enter, 0);
    }

    private int[] getLocationAttr(View view) {
        // Returns {x, y, width, height} in window coordinates. A 200x150 view whose top left is at
        // (40, 300) gives {40, 300, 200, 150}.
        int[] attr = new int[4];
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int width, height;
        attr[0] = location[0];
        attr[1] = location[1];
        width = view.getWidth();
        height = view.getHeight();
        attr[2] = width;
        attr[3] = height;
        return attr;
    }

    private void downloadPicture(final MaterialBean materialBean, final String content) {
        // Stops if the fragment is no longer added, since startActivity in transmit needs an
        // attached fragment.
        if (content == null || !isAdded()) {
            return;
        }
        final ArrayList<String> urlList = materialBean.getImageUrls();
        if (urlList == null || urlList.size() <= 0) {
            // A post without pictures still shares its text.
            transmit(content, fileList);
            return;
        }
        // Loads one picture at full size, then calls itself for the next, so pictures are saved in
        // order, one at a time. With 3 URLs, fileIndex goes 0, 1, 2; at 2 it equals size - 1, is
        // reset to 0 and the share opens.
        Glide.with(context)
                .asBitmap()
                .load(urlList.get(fileIndex))
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The name passed is "image" plus the index, so the third picture is saved
                        // as image2.
                        File file = FileUtil.saveBitmap(resource, "image" + fileIndex);
                        if (file != null) {
                            fileList.add(file);
                        }
                        if (fileIndex == urlList.size() - 1) {
                            fileIndex = 0;
                            transmit(content, fileList);
                        } else {
                            fileIndex++;
                            downloadPicture(materialBean, content);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A picture that can't be had is skipped, as a failed save is.
                        if (fileIndex == urlList.size() - 1) {
                            fileIndex = 0;
                            transmit(content, fileList);
                        } else {
                            fileIndex++;
                            downloadPicture(materialBean, content);
                        }
                    }
                });
    }

    private void transmit(String content, ArrayList<File> fileList) {
        ArrayList<Uri> uris = new ArrayList<>();
        // A file URI is built for each saved file; with none, the list stays empty and only the
        // text is shared.
        if (fileList != null && fileList.size() > 0) {
            Iterator<File> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                File file = iterator.next();
                uris.add(Uri.fromFile(file));
            }
        }
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        share_intent.putExtra(Intent.EXTRA_TEXT, content);
        // The same text is set under the standard text extra and two other keys.
        share_intent.putExtra("sms_body", content);
        share_intent.putExtra("Kdescription", content);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The type stays image/jpeg even when no pictures are attached.
        share_intent.setType("image/jpeg");
        // Wrapping the intent in a chooser makes the system ask which app to share with each time.
        share_intent = Intent.createChooser(share_intent, "分享");
        startActivity(share_intent);
    }

    private void finishRefresh() {
        // Only halts list scrolling; no refresh indicator is touched here.
        mRecyclerView.stopScroll();
        mRecyclerView.stopNestedScroll();
    }

    public void loadMore() {
        // Moves to the next page; if that request fails, onApiResult steps pageNum back.
        isClear = false;
        pageNum++;
        getData();
    }

    public void refresh() {
        // Restarts from page 1; the first non-empty reply then replaces newList.
        isClear = true;
        pageNum = 1;
        getData();
    }

    /**
     * Implemented by the host to hear when each request ends.
     */
    public interface onRequestFinishListener {
        public void onRequestFinish();
    }
}
