/*
 * Lists share tasks in a two-column grid with pull-to-refresh and load-more, and takes a chosen
 * task through a chain of network calls into a share dialog. Refresh and load-more set pageNum and
 * isClear, and onApiResult uses them to replace or extend dataList. Tapping action 0 snatches the
 * task; each success starts the next step: SNATCH_TASK, then GET_SHARE_PARAMS, then
 * GET_GOODS_DETAIL, then initShareView and showImage, which opens the dialog. Once the dialog has
 * focus, setImage renders the poster into a file, and the share buttons send it and any chosen
 * images through a multi-send intent. shareTaskBean and position are set at click time and read by
 * every later step, so another click during the chain changes which task the rest applies to.
 */
package com.misanix.xiamen.findcouponsnet.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.RewardDetailActivity;
import com.misanix.xiamen.findcouponsnet.adapter.ShareAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ProductImageBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareParamBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareTaskBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.QRCodeUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogDetailShare;
import com.misanix.xiamen.findcouponsnet.widget.DialogGetReward;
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

public class ShareFragment extends BaseFragment implements OnRefreshLoadMoreListener,
        ShareAdapter.OnAdapterClickListener, View.OnClickListener, DialogDetailShare.OnShareClickListener,
        DialogGetReward.OnWindowAlertListener {
    private static final String TAG = "MainChildFragment";

    private View view;
    private Activity context;
    /**
     * Null when nobody is logged in; getData then sends id 0 and an empty token.
     */
    private UserBean user;

    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout refreshLayout;

    //布局
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    //顶部
    private View headView;
    @ViewInject(R.id.head_image)
    private ImageView headImage;
    @ViewInject(R.id.btn_view_benefit)
    private ImageView btnViewBenefit;

    @ViewInject(R.id.no_result_layout)
    private RelativeLayout noDataLayout;

    /**
     * One-based page index; load-more raises it and refresh resets it to 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * When true, the next non-empty list result replaces dataList instead of appending to it.
     */
    private boolean isClear;
    /**
     * Accumulates every loaded page and is handed whole to the adapter on each update.
     */
    private ArrayList<ShareTaskBean> dataList = new ArrayList<>();
    private ShareAdapter adapter;

    /**
     * Encoded into a locally generated QR code when the share params carry no QR image URL.
     */
    private String shortUrl;
    /**
     * Share text, used by the copy action and the intent extras.
     */
    private String shareContent;

    private DialogDetailShare dialogShare;
    private DialogGetReward dialogGetReward;

    private MainDataBean mainDataBean;
    private ShareParamBean shareParamBean;
    /**
     * Set on item click and read by the snatch, share and completion steps that follow.
     */
    private ShareTaskBean shareTaskBean;
    /**
     * Poster file written by setImage; it is attached first when the main image is chosen.
     */
    private File mainImageFile;
    /**
     * Scroll view of the most recently inflated poster, which generateImage draws into a bitmap.
     */
    private ScrollView shareLayout;
    private int position;

    public ShareFragment() {
        // Required empty public constructor
    }

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_share, container, false);
        // Injection must come first, because every following init step uses the injected views.
        ViewUtils.inject(this, view);
        context = getActivity();
        user = App.getUser(context);

        // The header is built before initView, because the adapter receives headView there;
        // updateHaveData shows the empty layout while page 1 is loading.
        initMainData();
        initHeadView();
        initView();
        initDialog();
        updateHaveData();
        getData();

        return view;
    }

    private void initMainData() {
        pageNum = 1;
        isClear = true;
        dataList.clear();
    }

    private void initHeadView() {
        // Inflated with no parent, so the header root's XML layout params are not applied.
        headView = LayoutInflater.from(context).inflate(R.layout.header_share, null);
        // Runs injection a second time against the header, so annotated ids that exist in
        // header_share are bound from it.
        ViewUtils.inject(this, headView);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        refreshLayout.setOnRefreshLoadMoreListener(this);

        GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        adapter = new ShareAdapter(context);
        adapter.setHeadView(headView);
        adapter.setAdapterClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void initDialog() {
        dialogShare = new DialogDetailShare(context);
        dialogShare.setWindowListener(this);

        dialogGetReward = new DialogGetReward(context);
        dialogGetReward.setWindowListener(this);
    }

    /***************************数据获取**************************/
    /**
     * 获取数据
     */
    private void getData() {
        // Without a user, id 0 and an empty token are sent, so the list still loads.
        HttpApi.getShareTaskList(this, user == null ? 0 : user.getId(), user == null ? "" : user.getAccessToken(), pageNum, pageSize);
    }

    @OnClick({R.id.btn_view_benefit})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_view_benefit) {
            App.checkUserLogin(getActivity(), RewardDetailActivity.class, null);
        }
    }


    /***************************网络回调**************************/
    @Override
    public void onApiResult(boolean success, ApiEnum apiEnum, ReturnBean returnBean, int requestId) {
        // Runs for every result, including the share-chain calls, so any refresh or load-more
        // spinner stops whichever request finished.
        finishRefresh();
        if (success) {
            switch (apiEnum) {
                case GET_SHARE_TASK_LIST:
                    ArrayList<ShareTaskBean> tempList = (ArrayList<ShareTaskBean>) returnBean.getData();
                    // A null or empty page returns before dataList is touched, so the old items
                    // stay on screen, isClear keeps its value and pageNum is not rolled back.
                    if (tempList == null || tempList.size() == 0) {
                        return;
                    }
                    // After a refresh (pageNum 1, isClear true), the first non-empty page replaces
                    // the list; later pages append, so 10 plus 10 gives 20 items.
                    if (isClear) {
                        dataList.clear();
                        isClear = false;
                    }
                    dataList.addAll(tempList);

                    adapter.refreshData(dataList);
                    updateHaveData();
                    break;
                case SNATCH_TASK:
                    // The snatched task's goods id is used to fetch its share parameters, which is
                    // the second step of the chain.
                    HttpApi.getShareParams(this, user.getId(), user.getAccessToken(), shareTaskBean.getGoodsId(), "1", "0", 0);
                    break;
                case GET_SHARE_PARAMS:
                    List<ShareParamBean> list = (List<ShareParamBean>) returnBean.getData();
                    if (list == null || list.size() == 0) {
                        Progress.dismiss(context, false, "获取分享参数失败");
                        return;
                    }
                    // Only the first parameter set is used; any others are ignored.
                    shareParamBean = list.get(0);
                    //短链接
                    shortUrl = shareParamBean.getShortUrl();
                    shareContent = shareParamBean.getContent();
                    //小图
                    String[] smallImages = shareParamBean.getSmallImages();
                    if (smallImages != null) {
                        for (int i = 0; i < smallImages.length; i++) {
                            // Each URL is changed in place inside shareParamBean's array, so
                            // "a.jpg" becomes "a.jpg_500x500.jpg".
                            smallImages[i] = smallImages[i] + "_500x500.jpg";
                        }
                    }
                    // The goods-detail step relies on shareParamBean, which was assigned just
                    // above.
                    HttpApi.getGoodsDetail(this, shareTaskBean.getGoodsId(), "1", "0");
                    break;
                case GET_GOODS_DETAIL:
                    mainDataBean = (MainDataBean) returnBean.getData();
                    if (mainDataBean == null) {
                        Progress.dismiss(context);
                        return;
                    }
                    // When present, the suffixed small images replace the goods' detail images
                    // that setImage lists later.
                    if (shareParamBean.getSmallImages() != null) {
                        mainDataBean.setDetailsImage(shareParamBean.getSmallImages());
                    }

                    initShareView(mainDataBean);
                    break;
                case SHARE_COMPLETE:
                    // Status 2 after the server confirms completion; shareImage sets 1 when the
                    // chooser opens.
                    shareTaskBean.setTaskStatus(2);
                    adapter.refreshItem(shareTaskBean, position);
                    break;
            }
        } else {
            switch (apiEnum) {
                case GET_SHARE_TASK_LIST:
                    // A failed next page is asked for again by the next load-more.
                    if (pageNum > 1) pageNum--;
                    App.showApiAlert(context, returnBean, "加载失败");
                    updateHaveData();
                    break;
                case SNATCH_TASK:
                    App.showApiAlert(context, returnBean, "获取任务失败");
                    break;
                case GET_SHARE_PARAMS:
                    App.showApiAlert(context, returnBean, "获取分享参数失败");
                    break;
                case GET_GOODS_DETAIL:
                    App.showApiAlert(context, returnBean, "获取商品详情失败");
                    break;
            }
        }
    }

    private void initShareView(final MainDataBean mainDataBean) {
        // Stops if the host activity is gone or going away, and closes the progress shown at
        // snatch time.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            Progress.dismiss(context);
            return;
        }

        // A fresh poster view is built for each task, and shareLayout is re-pointed at it for
        // generateImage.
        final View view = getLayoutInflater().inflate(R.layout.detail_share_layout, null);
        shareLayout = (ScrollView) view.findViewById(R.id.share_layout);
        final ImageView shareImage = (ImageView) view.findViewById(R.id.detail_share_image);
        TextView titleText = (TextView) view.findViewById(R.id.detail_share_title);
        TextView originalPriceText = (TextView) view.findViewById(R.id.detail_share_yuan_jia);
        TextView couponText = (TextView) view.findViewById(R.id.detail_share_quan_zhi);
        TextView discountPriceText = (TextView) view.findViewById(R.id.detail_share_quan_hou_jia);
        ImageView qrImage = (ImageView) view.findViewById(R.id.detail_share_qr_image);

        // The int cast drops the fraction, so a coupon of 5.9 shows as "5".
        String couponAmount = (int) mainDataBean.getCouponAmount() + "";
        String discountPrice = StringUtil.getFormatPrice(mainDataBean.getDiscountPrice());
        String originalPrice = StringUtil.getFormatPrice(mainDataBean.getOriginalPrice());

        StringUtil.setImageTextView(context, titleText, mainDataBean.getCommodityTitle(), R.mipmap.icon_title_pin_duo_duo);
        originalPriceText.setText("¥" + originalPrice);
        couponText.setText(couponAmount + "元");
        discountPriceText.setText("" + discountPrice);

        // Side length of the QR code, in pixels, read from a dimension resource.
        int size = (int) getResources().getDimension(R.dimen.x100);
        // With no QR image URL, a code is drawn from shortUrl at once; otherwise that image is
        // loaded, and the dialog steps wait for its completion callback. On both paths the view is
        // added to the dialog before showImage.
        if (StringUtil.isEmpty(shareParamBean.getWeappQrcodeUrl())) {
            qrImage.setImageDrawable(QRCodeUtil.createImage(shortUrl, size, size, null));
            dialogShare.addShareView(view);
            showImage(mainDataBean, shareImage);
        } else {
            //图片显示
            ImageUtil.showImage(context, shareParamBean.getWeappQrcodeUrl(), qrImage, new ImageUtil.OnLoadPictureListener() {
                @Override
                public void onLoadComplete() {
                    dialogShare.addShareView(view);
                    showImage(mainDataBean, shareImage);
                }
            });
        }
    }

    /**
     * 显示图片
     */
    private void showImage(final MainDataBean mainDataBean, final ImageView shareImage) {
        // Skipping the memory cache means each poster load reads from disk or the network, not
        // from a bitmap held in memory.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.grey_ccc)
                .error(R.color.grey_ccc)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true);

        Glide.with(context)
                .asBitmap()
                .load(mainDataBean.getImageUrl())
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The progress shown at snatch time closes only here, once the main image
                        // has arrived.
                        Progress.dismiss(context);

                        int height = resource.getHeight();
                        int width = resource.getWidth();
                        int parentWidth = ScreenUtil.getScreenWidth(context);
                        int parentHeight = (height * parentWidth / width);
                        // The image box is a square at screen width, for example 1080×1080 on a
                        // 1080-pixel screen, whatever the bitmap's own proportions.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(parentWidth, parentWidth);
                        shareImage.setLayoutParams(layoutParams);

                        shareImage.setImageBitmap(resource);

                        dialogShare.clearData();
                        dialogShare.setShareContent(shareContent);
                        // generateImage reads shareLayout's width and height, which stay zero
                        // until layout, and Bitmap.createBitmap rejects zero sizes; waiting for
                        // window focus lets the shown dialog lay the poster out first.
                        dialogShare.setWindowFocusListener(new DialogDetailShare.OnWindowFocusListener() {
                            @Override
                            public void onWindowFocus() {
                                setImage(mainDataBean);
                            }
                        });

                        dialogShare.show();
                    }
                });
    }

    private void setImage(MainDataBean mainDataBean) {
        //生成图片文件
        mainImageFile = generateImage();
        dialogShare.setShareMainImage(mainImageFile);
        //详情图
        String[] detailImages = mainDataBean.getDetailImages();
        ArrayList<ProductImageBean> shareImageList = new ArrayList<>();

        //主图
        ProductImageBean productImageBean = new ProductImageBean();
        productImageBean.setChosen(false);
        productImageBean.setUrl(mainDataBean.getImageUrl());
        shareImageList.add(productImageBean);
        if (detailImages != null && detailImages.length > 0) {
            for (int i = 0; i < detailImages.length; i++) {
                ProductImageBean bean = new ProductImageBean();
                bean.setChosen(false);
                bean.setUrl(detailImages[i]);
                shareImageList.add(bean);
            }
        }
        dialogShare.setShareImageList(shareImageList);
    }

    /**
     * 生成分享图片
     */
    private File generateImage() {
        shareLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // RGB_565 has no alpha channel and starts black, so the white background set just above
        // keeps unpainted areas white.
        Bitmap bitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        shareLayout.draw(canvas);

        Bitmap resultBitmap = Bitmap.createBitmap(bitmap);
        File file = FileUtil.saveBitmap(resultBitmap, FileUtil.getRandomFileName());
        return file;
    }

    /***************************UI刷新**************************/
    /**
     * 更新有数据和无数据布局
     */
    private void updateHaveData() {
        // Switches between the list and the no-result layout; it is called after init, after each
        // non-empty page and after a failed list load.
        if (dataList != null && dataList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onShareComplete() {
        // Reports completion for the task saved at click time; success sets its status to 2.
        HttpApi.shareComplete(this, user.getId(), user.getAccessToken(), shareTaskBean.getId());
    }

    @Override
    public void onContinueShare() {
        dialogShare.show();
    }

    /***************************ShareAdapter.OnAdapterClickListener**************************/
    @Override
    public void onAdapterItemClick(int aPosition, ShareTaskBean taskBean, int action) {
        // Saved before dispatch, because later async callbacks use these instead of the arguments.
        position = aPosition;
        shareTaskBean = taskBean;
        switch (action) {
            // Action 0 starts the snatch chain; action 1 only opens the reward dialog.
            case 0:
                // Re-read, so a login made since this tab was built is the one that snatches.
                user = App.getUser(context);
                Progress.show(context, "请稍候");
                HttpApi.snatchTask(this, user.getId(), user.getAccessToken(), taskBean.getId());
                break;
            case 1:
                dialogGetReward.show();
                break;
        }
    }

    /***************************刷新加载**************************/
    private void finishRefresh() {
        // Both are ended, since the same callback serves refresh and load-more.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        mRecyclerView.stopScroll();
        mRecyclerView.stopNestedScroll();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Appends the next page; if the request fails, the failure branch moves pageNum back by
        // one.
        isClear = false;
        pageNum++;
        getData();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Restarts from page 1 and replaces the list when the result arrives.
        isClear = true;
        pageNum = 1;
        getData();
    }


    /***************************分享弹窗监听**************************/
    @Override
    public void onCopyText(String shareContent) {
        // Copies the fragment's shareContent field; the text passed in by the dialog is not used.
        App.copyText(this.shareContent, "已复制文案");
    }

    @Override
    public void onShareMoment(boolean isMainImageChosen, ArrayList<ProductImageBean> shareImageList, String copyContent) {
        // All four channels take the same path, and the system chooser picks the target app.
        shareImageFileList(isMainImageChosen, shareImageList, copyContent);
    }

    @Override
    public void onShareWechat(boolean isMainImageChosen, ArrayList<ProductImageBean> shareImageList, String copyContent) {
        shareImageFileList(isMainImageChosen, shareImageList, copyContent);
    }

    @Override
    public void onShareQzone(boolean isMainImageChosen, ArrayList<ProductImageBean> shareImageList, String copyContent) {
        shareImageFileList(isMainImageChosen, shareImageList, copyContent);
    }

    @Override
    public void onShareQQ(boolean isMainImageChosen, ArrayList<ProductImageBean> shareImageList, String copyContent) {
        shareImageFileList(isMainImageChosen, shareImageList, copyContent);
    }

    /**
     * 分享文件
     */
    @SuppressLint("CheckResult")
    private void shareImageFileList(final boolean isMainImageChosen, final ArrayList<ProductImageBean> shareImageList, final String copyContent) {
        Observable
                .create(new ObservableOnSubscribe<ArrayList<File>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ArrayList<File>> emitter) throws Exception {
                        if (shareImageList == null || shareImageList.size() == 0) {
                            return;
                        }
                        ArrayList<File> fileList = new ArrayList<>();
                        for (ProductImageBean bean : shareImageList) {
                            if (bean.isChosen()) {
                                // Each chosen URL is downloaded on the worker thread, keeping the
                                // list's order.
                                fileList.add(FileUtil.downloadPicture(bean.getUrl()));
                            }
                        }
                        emitter.onNext(fileList);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<File>>() {
                    @Override
                    public void accept(ArrayList<File> fileList) throws Exception {
                        shareImage(isMainImageChosen, fileList, copyContent);
                    }
                });
    }

    /**
     * 分享图片
     */
    private void shareImage(boolean isMainImageChosen, ArrayList<File> fileList, String copyContent) {
        ArrayList<Uri> uris = new ArrayList<>();

        // The poster file goes first, followed by the downloaded files.
        if (isMainImageChosen && mainImageFile != null) {
            Uri uri = Uri.fromFile(mainImageFile);
            uris.add(uri);
        }

        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                Uri uri = Uri.fromFile(file);
                uris.add(uri);
            }
        }

        // With nothing chosen, a toast is shown and the dialog stays open.
        if (uris.size() == 0) {
            Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog's edited text goes to the clipboard, while the intent extras carry
        // shareContent.
        App.copyText(copyContent, "已复制文案");

        dialogShare.dismiss();

        // A multi-send of JPEG streams; the text is placed under three extra keys for the
        // receiving apps.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.putExtra("sms_body", shareContent);
        intent.putExtra("Kdescription", shareContent);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent, "分享"));

        // Status 1 is set as soon as the chooser is launched, whether or not the user finishes
        // sharing.
        shareTaskBean.setTaskStatus(1);
        adapter.refreshItem(shareTaskBean, position);
    }
}
