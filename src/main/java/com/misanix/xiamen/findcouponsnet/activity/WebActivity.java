/*
 * Shows a web page in a WebView and exposes a JavaScript bridge named "JSClass" through which page
 * script can read the logged-in user, open app screens, and request sharing. Share requests from
 * script store the share fields and shareType, then show DialogShare. Its callbacks route by
 * shareType either to shareUrl, which uses the Umeng ShareAction, or to shareWebImage, which
 * downloads the image and opens the system chooser. shareVideoInfo fills share_layout with a QR
 * code, title, prices and image, then hands that layout to App.shareImage once the image arrives.
 * pageUrl is written by the WebViewClient on the UI thread and read by bridge methods on the
 * WebView's background thread, which is why it is volatile. Back navigation steps through web
 * history before leaving the activity.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.QRCodeUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogShare;
import com.misanix.xiamen.findcouponsnet.widget.Progress;
import com.misanix.xiamen.findcouponsnet.widget.SquareImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class WebActivity extends BaseActivity implements DialogShare.OnShareClickListener {


    /**
     * The injected views stay null until ViewUtils.inject runs in onCreate, so anything that
     * touches them, initView included, must run after injection.
     */
    @ViewInject(R.id.share_layout)
    private ScrollView shareLayout;

    @ViewInject(R.id.video_image)
    private SquareImageView videoImageIv;

    @ViewInject(R.id.video_title)
    private TextView videoTitleTv;

    @ViewInject(R.id.video_yuan_jia)
    private TextView videoYuanJiaTv;

    @ViewInject(R.id.video_quan_hou_jia)
    private TextView videoQuanHouJiaTv;

    @ViewInject(R.id.video_qr_image)
    private ImageView videoQRImage;

    @ViewInject(R.id.webview)
    private WebView mWebView;

    private DialogShare dialogShare;

    /**
     * Holds SHARE_URL or SHARE_IMAGE, as set by the bridge. Any other value makes the dialog
     * callbacks do nothing.
     */
    private int shareType;
    /**
     * The share fields are assigned inside runOnUiThread runnables, so they change only on the UI
     * thread, just before the dialog is shown.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;

    private Context context;

    private String TAG = "WebActivity";

    /**
     * The starting address, taken from the "url" extra. It stays "" only when the intent has no
     * extras. shouldOverrideUrlLoading reloads it when the login page is intercepted.
     */
    private String url = "";
    /** The page the view shows now; the bridge gives the user only to the app's own pages. */
    private volatile String pageUrl = "";

    /**
     * Matched with contains, so ".apk" anywhere in the address counts, including inside a query
     * string.
     */
    private String apkTag = ".apk";

    private String apiCode;

    private UserBean user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Injection must come before initView, which dereferences mWebView and the other injected
        // views.
        ViewUtils.inject(this);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            Log.e("WebActivity", "url = " + url);
            if (bundle.getString("apiCode") != null) {
                apiCode = bundle.getString("apiCode");
                Log.e("WebActivity", "apiCode = " + apiCode);
            }

        }

        // The user is read once, here, before initView; the bridge returns this snapshot for the
        // life of the activity.
        user = App.getUser(this);
        initView();
        initDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        if (videoYuanJiaTv != null) {
            // Draws the original price (yuan jia) with a strike-through, so it reads as the price
            // before the coupon.
            videoYuanJiaTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        //清除缓存
        this.deleteDatabase("WebView.db");
        this.deleteDatabase("WebViewCache.db");

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true); //这里要注意，支持支持缩放要和内置缩放同时开启才生效
        settings.setBuiltInZoomControls(true);
        settings.setTextZoom(100); //设置文字大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置为正常排版
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存
        settings.setDomStorageEnabled(true);
        // The interface is added before loadUrl so that the first page already sees JSClass.
        mWebView.addJavascriptInterface(new JSKit(), "JSClass");
        // Set before loading so that a bridge call made before onPageStarted fires is checked
        // against the requested address.
        pageUrl = url;
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new myWebViewClient());
        mWebView.setWebChromeClient(new myWebChromeClient());
    }


    private void initDialog() {
        dialogShare = new DialogShare(context);
        // Registers this activity so the dialog's onShare* callbacks arrive here.
        dialogShare.setWindowListener(this);
    }

    @Override
    public void onShareMoment() {
        // URL shares go to the platform that matches the button, while image shares ignore the
        // platform and open the system chooser.
        switch (shareType) {
            case SHARE_URL:
                shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mPlatform);
                break;
            case SHARE_IMAGE:
                shareWebImage();
                break;
            default:
                break;
        }

    }


    @Override
    public void onShareQzone() {

    }


    @Override
    public void onShareWechat() {
        switch (shareType) {
            case SHARE_URL:
                shareUrl(SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform);
                break;
            case SHARE_IMAGE:
                shareWebImage();
                break;
            default:
                break;
        }

    }


    @Override
    public void onShareQQ() {

    }

    @Override
    public String setTitle() {
        return "";
    }

    @Override
    public int setIcon() {
        return 0;
    }

    /**
     * With isCheckLogin set, App.checkUserLogin decides what opens; otherwise IntentUtil jumps
     * straight to cls. Only cls, bundle and isCheckLogin are read here.
     */
    @Override
    protected void onOpenActivity(Class cls, boolean isCheckLogin, int flags, Bundle bundle, String data) {
        if (isCheckLogin) {
            App.checkUserLogin(this, cls, bundle);
        } else {
            IntentUtil.getInstance().jumpDetail(this, cls, bundle, false);
        }
    }

    /**
     * Hands a non-web link to whatever app on the device handles its scheme.
     */
    private void buyDirect(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device takes the link's scheme; the page stays.
            e.printStackTrace();
        }
    }


    @SuppressLint("CheckResult")
    private void showVideoImage(String imageUrl) {
        // Glide.with rejects an activity that is destroyed, so a late bridge call returns early
        // here.
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        // The spinner shown in shareVideoInfo is closed here, because with no image URL neither
        // Glide callback will run.
        if (StringUtil.isEmpty(imageUrl)) {
            Progress.dismiss(context);
            return;
        }
        // skipMemoryCache forces a fresh decode, and SIZE_ORIGINAL in the target keeps the full
        // pixel size for the shared picture.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.grey_ccc).error(R.color.grey_ccc)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true);

        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Progress.dismiss(context);
                        int height = resource.getHeight();
                        int width = resource.getWidth();
                        int screenWidth = ScreenUtil.getScreenWidth(context);
                        // Scales the height so the image fills the screen width at its own aspect
                        // ratio. For example, an 800×600 image on a 1080-wide screen gives
                        // 600*1080/800 = 810. Multiplying before dividing keeps integer precision.
                        int h = height * screenWidth / width;
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, h);
                        videoImageIv.setLayoutParams(params);
                        videoImageIv.setImageBitmap(resource);
                        // Called only after the bitmap is set, so the layout handed to
                        // App.shareImage already contains the picture.
                        App.shareImage(context, shareLayout, "");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Progress.dismiss(context);
                    }
                });
    }

    private void showQRImage(String videoUrl) {
        // getDimension returns pixels, and the same value is used for both sides, so the QR image
        // is square.
        int dp100 = (int) getResources().getDimension(R.dimen.x100);
        Drawable drawable = QRCodeUtil.createImage(videoUrl, dp100, dp100, null);
        videoQRImage.setImageDrawable(drawable);
    }


    @SuppressLint("CheckResult")
    private void shareWebImage() {
        // The download runs on a new thread. When it gives null, nothing is emitted, so the
        // subscriber never runs and no chooser opens.
        Observable.create((ObservableOnSubscribe<File>) emitter -> {
            // Here shareUrl holds the image address stored by the bridge's shareImage.
            File file = FileUtil.downloadPicture(shareUrl);
            if (file != null) {
                emitter.onNext(file);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    imageUris.add(Uri.fromFile(file));
                    // SEND_MULTIPLE is used with a list even though it holds a single image.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);// "android.intent.action.SEND_MULTIPLE"是发送多张图片的意思
                    if (!StringUtil.isEmpty(shareContent)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        // The same text goes into three extras so that receivers reading different
                        // keys all pick it up.
                        shareIntent.putExtra("sms_body", shareContent);
                        shareIntent.putExtra("Kdescription", shareContent);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.setType("image/jpeg");
                    context.startActivity(Intent.createChooser(shareIntent, "分享"));
                });
    }


    private void shareUrl(SHARE_MEDIA shareMedia) {
        // Empty title and content become "" before they reach UMWeb; shareImageUrl is passed on as
        // given.
        if (StringUtil.isEmpty(shareTitle)) {
            shareTitle = "";
        }
        if (StringUtil.isEmpty(shareContent)) {
            shareContent = "";
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        //标题
        web.setThumb(new UMImage(WebActivity.this, shareImageUrl));
        //缩略图
        web.setDescription(shareContent);
        //描述
        new ShareAction(WebActivity.this).withMedia(web).setPlatform(shareMedia).setCallback(shareListener).share();
    }

    /**
     * Reports the Umeng share outcome with a toast; the start callback does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(WebActivity.this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(WebActivity.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * These must stay final with constant initializers, because the switch statements use them as
     * case labels.
     */
    private final int SHARE_URL = 1;
    private final int SHARE_IMAGE = 2;

    private class myWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the loaded page's own title in the activity's title bar.
            setTitle(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updated on every page start, redirects included, so getUserInfo always checks the
            // page that is currently loading.
            pageUrl = url;
            // The address is also handed to the system viewer here, while the WebView goes on
            // handling it as well.
            if (url.contains(apkTag)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG, "urlStr = " + url);
            // Links whose scheme starts with "weixin" go to an outside app; returning true stops
            // the WebView from loading them itself.
            if (url.startsWith("weixin")) {
                buyDirect(url);
                return true;
            } else if (url.startsWith("http://mobile.yangkeduo.com/index.html?refer_page_name=login")) {
                mWebView.loadUrl(WebActivity.this.url);
                return true;
            }
            // Every other link falls through to the default handling and loads inside the WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class myWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * 和js 交互
     */
    @SuppressLint("JavascriptInterface")
    private final class JSKit {


        /**
         * Builds the JSON by concatenation. For example, id 12 and token abc give
         * {"userId":"12","userToken":"abc"}. Returns null when there is no user or when the
         * current page starts with neither app address.
         */
        @JavascriptInterface
        public String getUserInfo() {
            // Only the app's own pages get the user; a page followed elsewhere gets nothing.
            if (user != null && (pageUrl.startsWith(App.webAddress) || pageUrl.startsWith(App.serverAddress))) {
                String userStr = "{\"userId\":\"" + user.getId() + "\",\"userToken\":\"" + user.getAccessToken() + "\"}";
                return userStr;
            }
            return null;
        }


        @JavascriptInterface
        public void goToPage(String pageData) {
            startJump(pageData, true);
        }

        @JavascriptInterface
        public void openJDUrl(String url) {
            App.openJDUrl(url);
        }

        @JavascriptInterface
        public void shareJDUrl(final String url, final String title, final String content, final String imageUrl) {
            // shareType is set at once on the bridge thread, while the other fields are set later
            // on the UI thread. When dialogShare is null, shareType still changes but nothing is
            // shown.
            shareType = SHARE_URL;
            if (dialogShare != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareUrl = url;
                        shareTitle = title;
                        shareContent = content;
                        shareImageUrl = imageUrl;
                        dialogShare.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void shareImage(final String url, final String content) {
            // Image shares store no title or thumbnail; shareUrl holds the picture's address for
            // shareWebImage.
            shareType = SHARE_IMAGE;
            if (dialogShare != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareUrl = url;
                        shareContent = content;
                        dialogShare.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void shareVideoInfo(final String videoUrl, final String videoImageUrl, final String videoTitle,
                                   final String videoQuanHouJia, final String videoYuanJia, final int goodsType) {
            // No dialog is involved here. The spinner shown at the start is closed by
            // showVideoImage on every path that has not already returned because the activity is
            // finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Progress.show(context, "请稍候");
                    showQRImage(videoUrl);
                    StringUtil.setImageTextView(context, videoTitleTv, videoTitle, getTypeImageId(goodsType));
                    // The prices arrive as raw strings and get only the currency sign and label
                    // added.
                    videoQuanHouJiaTv.setText("¥" + videoQuanHouJia);
                    videoYuanJiaTv.setText("原价: ¥" + videoYuanJia);
                    showVideoImage(videoImageUrl);
                }
            });
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is cleared and then destroyed. After destroy() the WebView must not be used
        // again.
        super.onDestroy();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.destroy();
    }

    /**
     * Goods types 1, 2 and 4 each map to a title icon. Any other value, such as 3, yields 0, and
     * that 0 is what StringUtil.setImageTextView receives.
     */
    private int getTypeImageId(int goodsType) {
        switch (goodsType) {
            //1是拼多多的商品,2是淘宝的商品,4是天猫的商品
            case 1:
                return R.mipmap.icon_title_pin_duo_duo;
            case 2:
                return R.mipmap.icon_title_tao_bao;
            case 4:
                return R.mipmap.icon_title_tian_mao;

        }
        return 0;
    }
}
