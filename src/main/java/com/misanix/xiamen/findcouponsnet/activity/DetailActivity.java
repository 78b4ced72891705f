/*
 * Shows one product's detail page. The product comes either as a serialized MainDataBean extra or
 * is fetched from an apiCode/attr1/attr2 triple, and every HttpApi request answers in onApiResult,
 * which fills the views through setData. Buying and sharing both need share parameters (longUrl,
 * shortUrl, shareContent) from getShareParams. The flags isBuy and isShare record which action is
 * waiting, so the GET_SHARE_PARAMS branch can resume it. Favorite state is checked again on every
 * onResume. Leaving the page returns deletePosition and isDelete with result code 1001, and
 * sharing draws the hidden-card layout shareLayout into an image file that goes out through the
 * system chooser.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.adapter.DetailImageAdapter;
import com.misanix.xiamen.findcouponsnet.bean.FavoriteGoodBean;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ProductImageBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareParamBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.QRCodeUtil;
import com.misanix.xiamen.findcouponsnet.utils.SPUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;
import com.misanix.xiamen.findcouponsnet.utils.ToastUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogDetailBuy;
import com.misanix.xiamen.findcouponsnet.widget.DialogDetailShare;
import com.misanix.xiamen.findcouponsnet.widget.DialogInviteFriend;
import com.misanix.xiamen.findcouponsnet.widget.ListDivider;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DetailActivity extends BaseActivity implements View.OnClickListener, DialogDetailShare.OnShareClickListener
        , DialogDetailBuy.OnBuyClickListener, DialogInviteFriend.OnWindowAlertListener {
    private final String TAG = "DetailActivityV2";
    /**
     * The detail_share_* views are filled by setData alongside the visible price views, and
     * generateImage captures them when it draws shareLayout into the share card.
     */
    @ViewInject(R.id.detail_share_title)
    private TextView shareTitle;
    @ViewInject(R.id.detail_share_image)
    private ImageView shareImage;
    @ViewInject(R.id.detail_share_yuan_jia)
    private TextView shareYuanJia;
    @ViewInject(R.id.detail_share_quan_zhi)
    private TextView shareQuanZhi;
    @ViewInject(R.id.detail_share_quan_hou_jia)
    private TextView shareQuanHouJia;
    @ViewInject(R.id.detail_share_qr_image)
    private ImageView shareQRImage;
    @ViewInject(R.id.detail_title)
    private TextView titleTv;
    @ViewInject(R.id.main_image)
    private ImageView mainImage;
    @ViewInject(R.id.detail_yuan_jia)
    private TextView yuanJiaTv;
    @ViewInject(R.id.detail_xiao_liang)
    private TextView xiaoLiangTv;
    @ViewInject(R.id.detail_ling_quan_top)
    private TextView lingQuanTv;
    @ViewInject(R.id.detail_quan_hou_jia)
    private TextView quanHouJiaTv;
    @ViewInject(R.id.detail_gou_mai_layout)
    private LinearLayout gouMaiLayout;
    @ViewInject(R.id.detail_fen_xiang_layout)
    private LinearLayout fenXiangLayout;
    @ViewInject(R.id.detail_ji_chu_yong_jin)
    private TextView jiChuYongJinTv;
    @ViewInject(R.id.detail_you_hui_quan_zhi)
    private TextView youHuiQuanZhiTv;
    @ViewInject(R.id.detail_btn_back)
    private ImageView btnBackIv;
    @ViewInject(R.id.detail_shou_cang_layout)
    private RelativeLayout shouCangLayout;
    @ViewInject(R.id.detail_shou_cang_image)
    private ImageView shouCangImage;
    @ViewInject(R.id.detail_shou_cang_text)
    private TextView shouCangText;
    @ViewInject(R.id.detail_shou_cang_jia)
    private ImageView shouCangJiaIv;
    @ViewInject(R.id.detail_shop_logo)
    private CircleImageView shopLogoIv;
    @ViewInject(R.id.detail_shop_name)
    private TextView shopNameTv;
    @ViewInject(R.id.detail_shang_pin_shu_liang)
    private TextView shangPinShuLiangTv;
    @ViewInject(R.id.detail_yi_pin_shu_liang)
    private TextView yiPinShuLiangTv;
    @ViewInject(R.id.detail_shop_description)
    private TextView shopDescriptionTv;
    @ViewInject(R.id.detail_you_hui_quan_qi_xian)
    private TextView youHuiQuanQiXianTv;
    @ViewInject(R.id.detail_image_rv)
    private RecyclerView recyclerView;
    /**
     * First-run overlay; each tap moves index forward through the drawable ids in image until the
     * last page, then hides it.
     */
    @ViewInject(R.id.guide_image)
    private ImageView guideImage;
    @ViewInject(R.id.share_layout)
    private ScrollView shareLayout;
    /**
     * The product on screen. GET_GOODS_DETAIL replaces it wholesale, and GET_GOODS_IMAGE patches
     * three of its fields in place.
     */
    private MainDataBean mainDataBean;
    private Context context;
    private UserBean user;
    /**
     * Stays null until CHECK_FAVORITE_GOOD answers; updateFavoriteState treats null the same as
     * not favorited.
     */
    private FavoriteGoodBean favoriteGoodBean;
    private DetailImageAdapter adapter;
    /**
     * Read from the extras only when present, otherwise 0, and handed back to the caller on exit
     * together with isDelete.
     */
    private int deletePosition;
    /**
     * Set true by a successful delete and false by a successful add, so the result reflects the
     * last completed favorite action.
     */
    private boolean isDelete;
    private DialogDetailShare dialogShare;
    private DialogDetailBuy dialogBuy;
    /**
     * Empty until GET_SHARE_PARAMS succeeds; the buy click and prepareShare test it to decide
     * whether they must fetch parameters first.
     */
    private String longUrl;
    /**
     * Starts empty so prepareShare's emptiness test fails until parameters arrive; once set it is
     * encoded into the local QR code and opened by buyDirect.
     */
    private String shortUrl = "";
    /**
     * Pending-action flags. A buy or share click that finds no parameters sets one, and the
     * GET_SHARE_PARAMS handling clears it and carries the action out.
     */
    private boolean isBuy = false;
    private boolean isShare = false;
    /**
     * Makes onWindowFocusChanged log the page-view event only once per activity instance.
     */
    private boolean isAddEvent = false;
    /**
     * Discount price truncated to an int, for example 19.9 becomes 19, and used only as the value
     * of analytics events.
     */
    private int price;
    /**
     * Drawable ids of the guide pages in display order; startGuide and the guide click case both
     * bound index by this length.
     */
    private int[] image = new int[]{};
    private int index;
    private String shareContent;
    /**
     * The rendered share card written by handleShareEvent; shareImage puts it first in the shared
     * files when the main image is chosen.
     */
    private File mainImageFile;
    private DialogInviteFriend dialogInviteFriend;
    /**
     * Last capture of shareLayout, kept in a field so onDestroy can recycle it.
     */
    private Bitmap screenshot;
    /** The banner downloads still running; leaving the page drops them. */
    private CompositeDisposable bannerLoads = new CompositeDisposable();

    /**
     * The steps depend on their order: views must be injected before initView touches them,
     * context must be set before initView reads the screen width, and the dialogs must exist
     * before setData reaches setImageList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ViewUtils.inject(this);
        setTransparentStatusBar();
        context = this;
        headLayout.setVisibility(View.GONE);
        headLine.setVisibility(View.GONE);
        setListenClipText(false);
        // initView uses context for the screen width, the divider and the adapter, so it must come
        // after the assignment above.
        initView();
        this.user = App.getUser(this);
        // Must run before the data branches below, because setData on the platform "3" path calls
        // setImageList, which writes into dialogShare.
        initDialog();
        Bundle bundle = getIntent().getExtras();
        // With no extras there is nothing to show, and the early return keeps the later bundle
        // reads from running on null.
        if (bundle == null) {
            Log.e(TAG, "商品信息为空。");
            finish();
            return;
        }

        mainDataBean = (MainDataBean) bundle.getSerializable("mainDataBean");
        String apiCode = bundle.getString("apiCode");
        if (mainDataBean != null) {
            Log.e(TAG, "mainDataBean = " + mainDataBean);
            String id = mainDataBean.getCommodityId();
            String platform = mainDataBean.getPlatform();
            // Platform "3" renders right away from the passed bean and hides the favorite control;
            // GET_GOODS_IMAGE later patches the id, the recommend text and the detail images, then
            // renders again.
            if (platform.equals("3")) {
                shouCangLayout.setVisibility(View.GONE);
                HttpApi.getGoodsImage(this, id);
                setData();
            } else {
                shouCangLayout.setVisibility(View.VISIBLE);
                if (mainDataBean.getPlatform() != null) {
                    Progress.show(context, "获取商品详情...");
                    HttpApi.getGoodsDetail(this, id, mainDataBean.getPlatform(), mainDataBean.getIsMerchants());
                }
            }
        } else if (apiCode != null) {
            String attr1 = bundle.getString("attr1");
            String attr2 = bundle.getString("attr2");
            if (StringUtil.isEmpty(attr1) || StringUtil.isEmpty(attr2)) {
                Toast.makeText(this, "商品信息为空。", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Progress.show(context, "获取商品详情...");
                HttpApi.getGoodsDetail(this, apiCode, attr1, attr2);
            }
        } else {
            Toast.makeText(this, "商品信息为空。", Toast.LENGTH_SHORT).show();
            finish();
        }
        // getSerializable returns the boxed Integer when the caller put one, so this tests whether
        // the key is present before reading it as an int.
        if (bundle.getSerializable("deletePosition") != null)
            deletePosition = bundle.getInt("deletePosition");
        startGuide();

    }

    /**
     * Shows the first guide page only when the saved flag is unset and there is at least one page,
     * so image[0] below is in range.
     */
    private void startGuide() {
        if (!SPUtil.getBoolean(this, "guideInfo", "isDetailPageGuide")
                && image != null && image.length > 0) {
            headLayout.setVisibility(View.GONE);
            headLine.setVisibility(View.GONE);
            guideImage.setVisibility(View.VISIBLE);
            // The flag is saved as soon as the guide appears, so later visits skip it even if the
            // user leaves partway through.
            SPUtil.save(this, "guideInfo", "isDetailPageGuide", true);
            guideImage.setBackgroundResource(image[0]);
            guideImage.setOnClickListener(this);
        } else {
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Puts placeholder values in place before any data arrives, so the page never shows empty
     * price fields while the detail request is pending.
     */
    private void initView() {
        // The strike-through paint flag marks the original prices, both on the page and on the
        // share card.
        shareYuanJia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        yuanJiaTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        yuanJiaTv.setText("¥0");
        xiaoLiangTv.setText("销量" + 0);
        quanHouJiaTv.setText("¥0");
        jiChuYongJinTv.setText("¥0");
        youHuiQuanZhiTv.setText("0元优惠券");
        shopNameTv.setText("");
        shangPinShuLiangTv.setText("0");
        yiPinShuLiangTv.setText("已拼" + 0);
        shopDescriptionTv.setText("");
        shouCangImage.setImageResource(R.mipmap.icon_favorite_normal);
        shouCangText.setText("收藏");
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // One square params object shared by both image views, for example 1080x1080 on a
        // 1080-px-wide screen, until showImage replaces it with the image's own aspect ratio.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        shareImage.setLayoutParams(layoutParams);
        shareImage.setBackgroundColor(getResources().getColor(R.color.white));
        mainImage.setLayoutParams(layoutParams);
        mainImage.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new ListDivider(context, LinearLayoutManager.VERTICAL, R.dimen.border_height, R.color.white));
        // The adapter starts empty; setData fills it only when the bean carries at least one
        // detail image.
        adapter = new DetailImageAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void initDialog() {
        dialogShare = new DialogDetailShare(context);
        dialogShare.setWindowListener(this);
        dialogBuy = new DialogDetailBuy(context);
        dialogBuy.setWindowListener(this);
        dialogInviteFriend = new DialogInviteFriend(context);
        dialogInviteFriend.setWindowListener(this);
    }

    /**
     * Derives every displayed value from mainDataBean. It runs after each bean update: directly
     * for platform "3", and after GET_GOODS_DETAIL and GET_GOODS_IMAGE.
     */
    private void setData() {
        // The int cast drops the fraction, so a 5.8 coupon is shown as "5元".
        int quanZhi = (int) mainDataBean.getCouponAmount();
        String quanHouJia = StringUtil.getFormatPrice(mainDataBean.getDiscountPrice());
        String yuanJia = StringUtil.getFormatPrice(mainDataBean.getOriginalPrice());
        price = (int) mainDataBean.getDiscountPrice();
        StringUtil.setImageTextView(context, shareTitle, mainDataBean.getCommodityTitle(),
                getTypeImageId(mainDataBean.getSonPlatform()));
        StringUtil.setImageTextView(context, titleTv, mainDataBean.getCommodityTitle(),
                getTypeImageId(mainDataBean.getSonPlatform()));
        shareYuanJia.setText("¥" + yuanJia);
        shareQuanZhi.setText(quanZhi + "元");
        shareQuanHouJia.setText("" + quanHouJia);
        yuanJiaTv.setText("¥" + yuanJia);
        xiaoLiangTv.setText("销量" + mainDataBean.getSaleCount());
        quanHouJiaTv.setText("¥" + quanHouJia);
        jiChuYongJinTv.setText(PddUtil.getYongJin(mainDataBean));
        youHuiQuanZhiTv.setText(quanZhi + "元优惠券");
        youHuiQuanQiXianTv.setText("使用期限：" + mainDataBean.getStartTime() + "-" + mainDataBean.getEndTime());
        // The validity row appears only when the truncated coupon is at least 1; a 0.5 coupon
        // becomes 0 and hides it.
        if (quanZhi > 0)
            youHuiQuanQiXianTv.setVisibility(View.VISIBLE);
        else
            youHuiQuanQiXianTv.setVisibility(View.GONE);
        // The shop logo slot is filled from the product image URL.
        ImageUtil.showImage(this, mainDataBean.getImageUrl(), shopLogoIv);
        shopNameTv.setText("");
        shangPinShuLiangTv.setText("0");
        yiPinShuLiangTv.setText("已拼" + mainDataBean.getSaleCount());
        shopDescriptionTv.setText(mainDataBean.getRecommendContent());
        // Starts the asynchronous banner download, whose completion also requests the share
        // parameters.
        setBanner(mainDataBean.getImageUrl());
        String[] imageList = mainDataBean.getDetailImages();
        // For platform "3" the dialog's image list is filled only later, from the small images in
        // GET_SHARE_PARAMS.
        if (!mainDataBean.getPlatform().equals("3"))
            setImageList(imageList);
        // A null or empty list leaves the adapter's current images untouched.
        if (imageList != null && imageList.length > 0) {
            ArrayList<String> imageDetails = new ArrayList<>();
            Collections.addAll(imageDetails, imageList);
            adapter.refreshData(imageDetails);
        }
    }

    /**
     * Builds the share dialog's selectable images with the main product image first, then each
     * detail image, all unchosen; three detail images give four entries. Each call replaces the
     * dialog's whole list.
     */
    private void setImageList(String[] detailImages) {
        ArrayList<ProductImageBean> productImageBeans = new ArrayList<>();
        ProductImageBean imageBean = new ProductImageBean();
        imageBean.setChosen(false);
        imageBean.setUrl(mainDataBean.getImageUrl());
        productImageBeans.add(imageBean);

        if (detailImages != null && detailImages.length > 0) {
            for (int i = 0; i < detailImages.length; i++) {
                ProductImageBean imageBean1 = new ProductImageBean();
                imageBean1.setChosen(false);
                imageBean1.setUrl(detailImages[i]);
                productImageBeans.add(imageBean1);
            }
        }
        dialogShare.setShareImageList(productImageBeans);
    }

    /**
     * The user is reloaded here because the login screen, which buy, share and favorite open when
     * logged out, returns to this page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        user = App.getUser(this);
        checkFavoriteState();
    }

    /**
     * Needs both a user and a bean. On the apiCode path the bean is still null at the first
     * onResume, and setData does not call this, so the check waits for a later onResume.
     */
    private void checkFavoriteState() {
        if (user != null) {
            if (mainDataBean != null) {
                HttpApi.checkFavoriteGood(this, user.getId(), user.getAccessToken(), mainDataBean.getCommodityId(), mainDataBean.getPlatform());
            }
        }
    }

    /**
     * Drops empty URLs and any call after the activity is closing or gone, before a download is
     * started.
     */
    private void setBanner(final String imageUrl) {
        if (StringUtil.isEmpty(imageUrl) || isFinishing() || isDestroyed() || context == null) {
            return;
        }
        showImage(imageUrl);
    }

    /**
     * Downloads the image on a new thread with Glide, blocking on the future, and hands the file
     * to the main thread. There it reads only the bounds, sizes both image views to the screen
     * width at the image's aspect ratio, loads the file into both, and then fetches the share
     * parameters. The disposable goes into bannerLoads so onDestroy can drop a pending callback.
     */
    @SuppressLint("CheckResult")
    private void showImage(final String imageUrl) {
        if (isFinishing() || isDestroyed() || StringUtil.isEmpty(imageUrl)) {
            return;
        }
        bannerLoads.add(Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.color.white)
                        .error(R.color.white)
                        .priority(Priority.HIGH)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true);
                FutureTarget<File> future = Glide.with(context)
                        .setDefaultRequestOptions(options)
                        .download(imageUrl).submit();
                // future.get() blocks the worker thread until the download finishes; on failure
                // nothing is emitted, so neither the views nor the share parameters are updated
                // from here.
                try {
                    e.onNext(future.get());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds fills only outWidth and outHeight without allocating
                        // pixels, which is all the size calculation needs.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        int screenWidth = ScreenUtil.getScreenWidth(context);
                        // Scales height by the same factor as width, for example an 800x1200 image
                        // on a 1080-px screen gives 1200*1080/800 = 1620.
                        int newHeight = imageHeight * screenWidth / imageWidth;

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, newHeight);
                        mainImage.setLayoutParams(layoutParams);
                        // The share view gets the same params object, so the captured card matches
                        // the visible banner.
                        shareImage.setLayoutParams(layoutParams);
                        Glide.with(context).load(file).into(mainImage);
                        Glide.with(context).load(file).into(shareImage);
                        // Requesting parameters after every banner load means buy and share
                        // usually find longUrl ready by the time they are clicked.
                        getShareParams();
                    }
                }));
    }

    @Override
    @OnClick({R.id.detail_btn_back, R.id.detail_gou_mai_layout, R.id.detail_fen_xiang_layout
            , R.id.detail_shou_cang_layout, R.id.guide_image, R.id.detail_shou_cang_jia,
            R.id.detail_ling_quan_top})
    public void onClick(View v) {
        // Handles both the xUtils-bound views and the guide overlay, which startGuide registers
        // separately.
        switch (v.getId()) {
            case R.id.guide_image:
                // Each tap moves to the next guide page, and a tap on the last page hides the
                // overlay.
                index++;
                if (index >= image.length) {
                    headLayout.setVisibility(View.GONE);
                    headLine.setVisibility(View.GONE);
                    guideImage.setVisibility(View.GONE);
                } else {
                    guideImage.setBackgroundResource(image[index]);
                }
                break;
            case R.id.detail_shou_cang_jia:
                // The favorites list opens behind the login check.
                App.checkUserLogin(this, ShouCangJiaActivity.class, null);

                EventUtil.addEvent(context, "favorite_view", "来源", "中间页");

                break;
            case R.id.detail_gou_mai_layout:
            case R.id.detail_ling_quan_top:
                // When logged in without a link, the click only sets isBuy and fetches parameters;
                // the GET_SHARE_PARAMS branch then calls startBuy.
                if (App.isUserLogin(context)) {
                    if (StringUtil.isEmpty(longUrl)) {
                        isBuy = true;
                        getShareParams();
                    } else {
                        startBuy();
                    }
                    // The buy event is logged with the truncated price whichever branch ran.
                    EventUtil.addEventValue(context, "commoditydetails_click_buy", price);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(this, LoginActivity.class, bundle, false);
                }
                break;
            case R.id.detail_fen_xiang_layout:
                // The invite dialog needs show_invite_tip, a non-null user with vipType 2, and an
                // unused date key from TimeUtil; showing it marks that key false, so it appears
                // once per key and otherwise the share flow starts.
                boolean showInviteTip = SPUtil.getBoolean(this, "app_data", "show_invite_tip", true);
                String timeStr = TimeUtil.getDateInYD(System.currentTimeMillis());
                boolean showToday = SPUtil.getBoolean(this, "app_data", timeStr, true);
                if (showToday && showInviteTip && user != null && user.getVipType() == 2) {
                    SPUtil.save(this, "app_data", timeStr, false);
                    dialogInviteFriend.show();
                } else {
                    prepareShare();
                }
                break;
            case R.id.detail_btn_back:
                // Same result as onBackPressed: code 1001 carrying deletePosition and isDelete
                // back to the caller.
                Intent intent = new Intent();
                intent.putExtra("deletePosition", deletePosition);
                intent.putExtra("isDelete", isDelete);
                setResult(1001, intent);
                finish();
                break;
            case R.id.detail_shou_cang_layout:
                if (App.isUserLogin(context)) {
                    // A known favorited state sends a delete; an unknown or unfavorited state
                    // sends an add.
                    if (favoriteGoodBean != null && favoriteGoodBean.isCollection()) {
                        if (mainDataBean == null) {
                            Toast.makeText(context, "没有获取到商品详情", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Progress.show(this, "请稍候");
                        HttpApi.deleteFavoriteGood(this, user.getId(), user.getAccessToken(),
                                mainDataBean.getCommodityId(), mainDataBean.getPlatform());
                    } else {
                        if (mainDataBean == null) {
                            Toast.makeText(context, "没有获取到商品详情", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Progress.show(this, "请稍候");
                        if (user != null) {
                            HttpApi.addFavoriteGood(this, user.getId(), user.getAccessToken(),
                                    mainDataBean.getCommodityId(), mainDataBean.getPlatform(), mainDataBean.getIsMerchants());
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(this, LoginActivity.class, bundle, false);
                }
                break;
        }
    }

    /**
     * Requests the storage permission with request code 86 before sharing, since sharing writes
     * and sends image files; a denial does nothing. With both links ready the dialog opens at
     * once; otherwise isShare makes handleShareEvent open it once parameters and the QR code are
     * ready.
     */
    private void prepareShare() {
        getPermission(new IPermissionCallback() {
            @Override
            public void hasPermission(int requestCode, String[] permission) {
                if (App.isUserLogin(context)) {
                    if (!StringUtil.isEmpty(longUrl) && !StringUtil.isEmpty(shortUrl)) {
                        dialogShare.setShareContent(shareContent);
                        dialogShare.show();
                    } else {
                        isShare = true;
                        getShareParams();
                    }

                    EventUtil.addEvent(context, "commoditydetails_click_share");

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isCheck", true);
                    IntentUtil.getInstance().jumpDetail(DetailActivity.this, LoginActivity.class, bundle, false);
                }
            }

            @Override
            public void notPermission(int requestCode, String[] permission) {

            }
        }, 86, P_Storage);
    }

    /**
     * The single entry point for share parameters. It does nothing when there is no user, and in
     * that case no progress dialog is shown either.
     */
    private void getShareParams() {
        if (mainDataBean == null) {
            Toast.makeText(context, "没有获取到商品详情", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user != null) {
            Progress.show(context, "请稍候");
            HttpApi.getShareParams(this, user.getId(), user.getAccessToken(),
                    mainDataBean.getCommodityId(), mainDataBean.getPlatform(), mainDataBean.getIsMerchants(), 0);
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, ApiEnum api, ReturnBean returnBean, int statusCode) {
        if (isSuccess) {
            switch (api) {
                case GET_GOODS_DETAIL:
                    // In the success branch each API ends up with its own handling. Failures of
                    // GET_GOODS_IMAGE and CHECK_FAVORITE_GOOD are ignored, leaving what onCreate
                    // showed.
                    // The whole bean is replaced by the response. A null payload shows a message
                    // and closes the page once the dialog is dismissed.
                    mainDataBean = (MainDataBean) returnBean.getData();
                    if (mainDataBean == null) {
                        Progress.dismiss(context, false, ">_<!!!商品被外星人劫走了，看看其他的吧", new Progress.OnProgressDismissListener() {
                            @Override
                            public void onProgressDismiss(Progress dialog) {
                                DetailActivity.this.finish();
                            }
                        });
                        return;
                    }

                    Progress.dismiss(context);
                    setData();
                    break;
                // Only the platform "3" path requests this, and that path always has a bean from
                // the extras to patch. The page is rendered again even when the payload is null.
                case GET_GOODS_IMAGE:
                    MainDataBean dataBean = (MainDataBean) returnBean.getData();
                    if (dataBean != null) {
                        this.mainDataBean.setCommodityId(dataBean.getCommodityId());
                        this.mainDataBean.setRecommendContent(dataBean.getRecommendContent());
                        this.mainDataBean.setDetailsImage(dataBean.getDetailImages());
                    }
                    setData();
                    break;
                // Only the first parameter set is used.
                case GET_SHARE_PARAMS:
                    List<ShareParamBean> paramBeans = (List<ShareParamBean>) returnBean.getData();
                    if (paramBeans != null && paramBeans.size() != 0) {
                        Progress.dismiss(context);
                        ShareParamBean shareParamBean = paramBeans.get(0);
                        longUrl = shareParamBean.getLongUrl();
                        shortUrl = shareParamBean.getShortUrl();
                        shareContent = shareParamBean.getContent();
                        String[] detailImages = shareParamBean.getSmallImages();
                        if (detailImages != null) {
                            for (int i = 0; i < detailImages.length; i++) {
                                // Each small image URL gets the suffix added in place, so "a.jpg"
                                // becomes "a.jpg_500x500.jpg".
                                detailImages[i] = detailImages[i] + "_500x500.jpg";
                            }
                            setImageList(detailImages);
                        }
                        // isBuy is cleared before buying, so a later parameter response does not
                        // open the store again.
                        if (isBuy) {
                            isBuy = false;
                            startBuy();
                        }
                        // With no getWeappQrcodeUrl, a QR code for shortUrl is drawn locally at
                        // the x100 dimension and the card is captured at once. Otherwise the
                        // remote image is loaded first, and handleShareEvent waits for its
                        // completion so the capture includes the code.
                        if (StringUtil.isEmpty(shareParamBean.getWeappQrcodeUrl())) {
                            int qrSize = (int) getResources().getDimension(R.dimen.x100);
                            Drawable drawable = QRCodeUtil.createImage(shortUrl, qrSize,
                                    qrSize, null);
                            shareQRImage.setImageDrawable(drawable);
                            handleShareEvent();
                        } else {
                            ImageUtil.showImage(context, shareParamBean.getWeappQrcodeUrl(),
                                    shareQRImage, new ImageUtil.OnLoadPictureListener() {
                                        @Override
                                        public void onLoadComplete() {
                                            handleShareEvent();
                                        }
                                    });
                        }
                    } else {
                        // The pending flags are left set here, so a later successful fetch still
                        // resumes the waiting buy or share.
                        Progress.dismiss(context, false, "获取参数失败");
                    }
                    break;
                // A null payload leaves favoriteGoodBean null, which shows as not favorited.
                case CHECK_FAVORITE_GOOD:
                    favoriteGoodBean = (FavoriteGoodBean) returnBean.getData();
                    updateFavoriteState();
                    break;
                // isDelete is set even when favoriteGoodBean is null; in that case the icon keeps
                // its current state.
                case DELETE_FAVORITE_GOOD:
                    Progress.dismiss(context);
                    isDelete = true;
                    ToastUtil.showDetailPageToast(context, R.mipmap.icon_qu_xiao_shou_cang, "取消收藏!");
                    if (favoriteGoodBean == null) {
                        return;
                    }
                    favoriteGoodBean.setCollection(false);
                    updateFavoriteState();
                    break;
                case ADD_FAVORITE_GOOD:
                    Progress.dismiss(context);
                    isDelete = false;
                    ToastUtil.showDetailPageToast(context, R.mipmap.icon_shou_cang_cheng_gong, "收藏成功!");
                    if (favoriteGoodBean == null) {
                        return;
                    }
                    favoriteGoodBean.setCollection(true);
                    updateFavoriteState();
                    break;
            }
        } else {
            switch (api) {
                case GET_GOODS_DETAIL:
                    Progress.dismiss(context, false, ">_<!!!商品被外星人劫走了，看看其他的吧", new Progress.OnProgressDismissListener() {
                        @Override
                        public void onProgressDismiss(Progress dialog) {
                            DetailActivity.this.finish();
                        }
                    });
                    break;
                case GET_SHARE_PARAMS:
                    App.showApiAlert(context, returnBean, "获取分享参数失败");
                    break;
                case DELETE_FAVORITE_GOOD:
                    App.showApiAlert(context, returnBean, "取消收藏失败");
                    break;
                case ADD_FAVORITE_GOOD:
                    App.showApiAlert(context, returnBean, "收藏失败");
                    break;
            }
        }
    }

    /**
     * Runs after the QR image is set. It opens a pending share dialog, then renders the share card
     * to a new file on every call and gives that file to the dialog.
     */
    private void handleShareEvent() {
        if (isShare) {
            isShare = false;
            dialogShare.setShareContent(shareContent);
            dialogShare.show();
        }
        mainImageFile = generateImage();
        dialogShare.setShareMainImage(mainImageFile);
    }

    /**
     * Platform "1" opens its app through a deep link when that app is installed and the web page
     * otherwise; "2", "3" and "4" go through AlibcTrade with longUrl. Any other number does
     * nothing.
     */
    private void startBuy() {
        switch (Integer.parseInt(mainDataBean.getPlatform())) {
            case 1:
                if (App.isPddAppInstall()) {
                    openPddApp();
                } else {
                    buyDirect();
                }
                break;
            case 2:
            case 3:
            case 4:
                openTbApp(longUrl);
                break;
        }
    }

    /**
     * A null bean shows the same icon and text as an unfavorited product.
     */
    private void updateFavoriteState() {
        if (favoriteGoodBean != null) {
            if (favoriteGoodBean.isCollection()) {
                shouCangImage.setImageResource(R.mipmap.icon_favorite_selected);
                shouCangText.setText("已收藏");
            } else {
                shouCangImage.setImageResource(R.mipmap.icon_favorite_normal);
                shouCangText.setText("收藏");
            }
        } else {
            shouCangImage.setImageResource(R.mipmap.icon_favorite_normal);
            shouCangText.setText("收藏");
        }
    }

    /**
     * Opens shortUrl in WebActivity behind the login check.
     */
    private void buyDirect() {
        Bundle bundle = new Bundle();
        bundle.putString("url", shortUrl);
        App.checkUserLogin(context, WebActivity.class, bundle);
    }

    /**
     * Strips the web host from longUrl, in both its http and https forms, and puts the app URI
     * prefix in front, keeping the path and query; for example host + "/goods?id=1" becomes prefix
     * + "/goods?id=1".
     */
    private void openPddApp() {
        if (StringUtil.isEmpty(longUrl)) {
            Toast.makeText(context, "获取购买链接失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.e(TAG, "longUrl = " + longUrl);
        String url = "pinduoduo://com.xunmeng.pinduoduo"
                + longUrl.replace("https://mobile.yangkeduo.com", "")
                .replace("http://mobile.yangkeduo.com", "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Opens the page natively through AlibcTrade with the isv_code extra. Both callbacks and the
     * returned code are only logged.
     */
    private void openTbApp(String taoBaoUrl) {
        AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);
        HashMap<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        Log.e(TAG, "taoBaoUrl = " + taoBaoUrl);
        int code = AlibcTrade.show(this, new AlibcPage(taoBaoUrl), showParams,
                null, exParams, new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(TradeResult tradeResult) {
                        // Logs the first paid order id reported by the trade result.
                        Log.e(TAG, "支付成功,成功订单号为：" + tradeResult.payResult.paySuccessOrders.get(0));
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Log.e(TAG, "i = " + i + " , s = " + s);
                    }
                });

        Log.e("AlibcTrade", "code = " + code);
    }

    /**
     * Logs the page view on the first focus gain. If that arrives before setData has run, the
     * logged price is 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!isAddEvent) {
                isAddEvent = true;
                EventUtil.addEventValue(context, "commoditydetails_view", price);
            }
        }
    }

    @Override
    public void onInviteConfirmClick() {
        App.checkUserLogin(context, ShareImageActivityV2.class, null);
    }

    /**
     * Shares longUrl as a web card to SHARE_MEDIA.WEIXIN. The coupon value is a double in the
     * title, so 5 is printed as "5.0".
     */
    @Override
    public void onBuyByShare() {
        if (StringUtil.isEmpty(longUrl)) {
            Toast.makeText(context, "无法获取分享链接", Toast.LENGTH_SHORT).show();
            return;
        }
        UMWeb umWeb = new UMWeb(longUrl);
        double quanZhi = mainDataBean.getCouponAmount();
        String title = mainDataBean.getCommodityTitle();
        String description = mainDataBean.getRecommendContent();
        umWeb.setTitle("【抢" + quanZhi + "元无门槛优惠券】" + title);
        umWeb.setThumb(new UMImage(this, mainDataBean.getImageUrl()));
        umWeb.setDescription(description);
        new ShareAction(DetailActivity.this)
                .withMedia(umWeb)
                .setPlatform(SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform)
                .setCallback(shareListener)
                .share();
    }

    @Override
    public void onBuyDirect() {
        buyDirect();
    }

    @Override
    public void onCopyText(String shareText) {
        App.copyText(shareText, "已复制文案");

        EventUtil.addEvent(context, "commoditydetails_share_words");

    }

    /**
     * All four platform callbacks share the same path through shareImageFileList and differ only
     * in the analytics label.
     */
    @Override
    public void onShareMoment(boolean isMainChose, ArrayList<ProductImageBean> imageBeans, String shareText) {
        shareImageFileList(isMainChose, imageBeans, shareText);

        EventUtil.addEvent(context, "commoditydetails_share", "分享平台", "朋友圈");
    }

    @Override
    public void onShareWechat(boolean isImageChose, ArrayList<ProductImageBean> imageBeans, String shareText) {
        shareImageFileList(isImageChose, imageBeans, shareText);

        EventUtil.addEvent(context, "commoditydetails_share", "分享平台", "微信");

    }

    @Override
    public void onShareQzone(boolean isImageChose, ArrayList<ProductImageBean> imageBeans, String shareText) {
        shareImageFileList(isImageChose, imageBeans, shareText);

        EventUtil.addEvent(context, "commoditydetails_share", "分享平台", "QQ空间");

    }

    @Override
    public void onShareQQ(boolean isImageChose, ArrayList<ProductImageBean> imageBeans, String shareText) {
        shareImageFileList(isImageChose, imageBeans, shareText);

        EventUtil.addEvent(context, "commoditydetails_share", "分享平台", "QQ");
    }

    /**
     * Downloads each chosen image one after another on a new thread and hands the file list to
     * shareImage on the main thread. A null or empty bean list emits nothing, so shareImage is not
     * called and the main image alone is not shared this way.
     */
    @SuppressLint("CheckResult")
    private void shareImageFileList(final boolean isMainChose, final ArrayList<ProductImageBean> imageBeans
            , final String shareText) {
        Observable.create(new ObservableOnSubscribe<ArrayList<File>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<File>> e) {
                if (imageBeans == null || imageBeans.size() == 0) {
                    return;
                }
                ArrayList<File> files = new ArrayList<>();
                for (ProductImageBean bean : imageBeans) {
                    if (bean.isChosen()) {
                        files.add(FileUtil.downloadPicture(bean.getUrl()));
                    }
                }
                e.onNext(files);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<File>>() {
                    @Override
                    public void accept(ArrayList<File> shareImageFiles) {
                        shareImage(isMainChose, shareImageFiles, shareText);
                    }
                });
    }

    /**
     * Collects the share card, when chosen and present, then the downloaded files. With none it
     * asks the user to pick an image; otherwise it copies the text, closes the dialog and sends
     * everything through a chooser.
     */
    private void shareImage(boolean isMainImageChose, ArrayList<File> shareImageFiles, String shareText) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (isMainImageChose) {
            if (mainImageFile != null) {
                Uri mainUri = Uri.fromFile(mainImageFile);
                uris.add(mainUri);
            }
        }

        if (shareImageFiles != null && shareImageFiles.size() > 0) {
            for (File imageFile : shareImageFiles) {
                Uri uri = Uri.fromFile(imageFile);
                uris.add(uri);
            }
        }
        if (uris.size() == 0) {
            Toast.makeText(context, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        App.copyText(shareText, "已复制文案");
        dialogShare.dismiss();
        Intent it;
        it = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // shareContent goes into three extras under different keys, so whichever key a receiving
        // app reads, it gets the same text.
        it.putExtra(Intent.EXTRA_TEXT, shareContent);

        it.putExtra("sms_body", shareContent);
        it.putExtra("Kdescription", shareContent);
        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // One MIME type is declared for all attached streams.
        it.setType("image/jpeg");

        context.startActivity(Intent.createChooser(it,"分享"));
    }

    /**
     * Draws shareLayout at its current laid-out size into a new bitmap, then saves a copy under a
     * random file name.
     */
    private File generateImage() {
        // RGB_565 has no alpha and a new bitmap starts at zero, which is black, so the white
        // background keeps transparent parts of the layout from coming out black.
        shareLayout.setBackgroundColor(getResources().getColor(R.color.white));
        screenshot = Bitmap.createBitmap(shareLayout.getWidth(),
                shareLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenshot);
        shareLayout.draw(canvas);
        Bitmap bitmap = Bitmap.createBitmap(screenshot);
        return FileUtil.saveBitmap(bitmap, FileUtil.getRandomFileName());
    }

    /**
     * Same capture as generateImage, but shares the bitmap through ShareAction to the given
     * platform and recycles screenshot once share() returns.
     */
    private void shareImage(SHARE_MEDIA shareMedia) {
        shareLayout.setBackgroundColor(getResources().getColor(R.color.white));
        screenshot = Bitmap.createBitmap(shareLayout.getWidth(),
                shareLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenshot);
        shareLayout.draw(canvas);
        Bitmap bitmap = Bitmap.createBitmap(screenshot);
        UMImage image = new UMImage(DetailActivity.this, bitmap);
        new ShareAction(DetailActivity.this)
                .withMedia(image)
                .setPlatform(shareMedia)
                .setCallback(shareListener)
                .share();
        screenshot.recycle();
    }

    /**
     * Overrides the default back action so the caller receives the same 1001 result as from the
     * back button.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("deletePosition", deletePosition);
        intent.putExtra("isDelete", isDelete);
        setResult(1001, intent);
        finish();
    }

    /**
     * Disposing bannerLoads stops a banner callback from touching views after the activity is
     * gone; the last capture is then freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerLoads.dispose();
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }
    }

    /**
     * Maps the sub-platform to a title icon: 1, 2 and 4 have icons, and any other value, 3
     * included, returns 0.
     */
    private int getTypeImageId(int typeId) {
        int id = 0;
        switch (typeId) {
            case 1:
                id = R.mipmap.icon_title_pin_duo_duo;
                break;
            case 2:
                id = R.mipmap.icon_title_tao_bao;
                break;
            case 4:
                id = R.mipmap.icon_title_tian_mao;
                break;
        }
        return id;
    }

    /**
     * Values read by BaseActivity for its header, which onCreate hides on this page.
     */
    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "商品详情";
    }

    /**
     * Used by both ShareAction paths; it toasts on result, error and cancel and does nothing on
     * start.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context,"分享成功", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The error toast appends the throwable's message to the failure text.
            Toast.makeText(context,"分享失败"+t.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context,"分享取消", Toast.LENGTH_LONG).show();
        }
    };
}
