/*
 * Shows the signed-in user's invitation code and short link over a poster background, and lets the
 * user copy the link, share it as a web card, or share the poster as an image. onCreate injects
 * the views, builds both dialogs and then requests the background templates and the poster image;
 * onApiResult puts the results into the views and the image dialog. The shareType field links the
 * steps: the button or dialog that was used sets it, and the platform callbacks read it in
 * share(int) to choose between link sharing and image sharing.
 */
package com.misanix.xiamen.findcouponsnet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareBackgroundBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareImageBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogShare;
import com.misanix.xiamen.findcouponsnet.widget.DialogShareImage;
import com.misanix.xiamen.findcouponsnet.widget.Progress;
import com.misanix.xiamen.findcouponsnet.widget.SquareImageView;

import java.util.ArrayList;

/**
 * 分享图片
 */
public class ShareImageActivityV2 extends BaseActivity implements View.OnClickListener,
        DialogShare.OnShareClickListener, DialogShareImage.OnShareWindowListener {

    /**
     * Filled by ViewUtils.inject in onCreate; rootLayout is the view that is drawn into the shared
     * picture.
     */
    @ViewInject(R.id.root_layout)
    private RelativeLayout rootLayout;

    @ViewInject(R.id.share_image)
    private SquareImageView shareImage;

    @ViewInject(R.id.invite_my_code)
    private TextView myCodeTv;

    @ViewInject(R.id.invite_my_url)
    private TextView myUrlTv;

    @ViewInject(R.id.invite_share_background)
    private ImageView shareBackground;

    private Context context;
    /**
     * Holds the templates from the background response; its first entry is the one shown at start.
     */
    private ArrayList<ShareBackgroundBean> dataList;
    private DialogShare dialogShare;
    private DialogShareImage dialogShareImage;
    private UserBean user;
    /**
     * The user's short URL, used for both copying and link sharing.
     */
    private String url;

    // 1：分享链接 2：分享图片
    private int shareType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image_v2);
        // Injection must come after setContentView so the ids resolve, and before initView, which
        // writes into the injected TextViews.
        ViewUtils.inject(this);

        context = this;
        user = App.getUser(this);
        if (user != null) {
            url = user.getShortUrl();
        }

        // The dialogs are built before the requests go out because the background response hands
        // its data to dialogShareImage.
        initView();
        initDialog();

        // With no logged-in user no request is sent, nor a progress shown, and url stays null for
        // copying and link sharing.
        if (user != null) {
            Progress.show(this, "请稍候");
            // Both requests share one progress indicator, which is dismissed in the
            // background-success branch.
            HttpApi.getShareBackground(this, user.getId(), user.getAccessToken());
            HttpApi.getShareImage(this, user.getId(), user.getAccessToken());
        }
    }

    private void initView() {
        if (user != null) {
            myCodeTv.setText(user.getInvitationCode());
            myUrlTv.setText(user.getShortUrl());
        }else {
            myCodeTv.setText("");
            myUrlTv.setText("");
        }
    }

    private void initDialog() {
        dialogShare = new DialogShare(context);
        dialogShare.setWindowListener(this);

        dialogShareImage = new DialogShareImage(context);
        dialogShareImage.setWindowListener(this);
    }

    /**
     * xUtils binds these three view ids to this handler.
     */
    @Override
    @OnClick({R.id.invite_share_picture, R.id.invite_share_url, R.id.invite_copy_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_share_picture:
                dialogShareImage.show();
                break;

            case R.id.invite_share_url:
                // Set before the dialog opens so that the platform callbacks route to link sharing
                // in share(int).
                shareType = 1;
                dialogShare.show();

                EventUtil.addEvent(context,"invite_share_link");
                break;

            case R.id.invite_copy_button:
                App.copyText(url, null);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, ApiEnum type, ReturnBean<?> returnBean, int requestFlag) {
        // Results are matched by request type; among failures, only a failed background request is
        // reported to the user.
        if (success) {
            switch (type) {
                case GET_SHARE_BACKGROUND:
                    Progress.dismiss(context);

                    // Unchecked cast: the background response's data is taken to be a list of
                    // templates.
                    dataList = (ArrayList<ShareBackgroundBean>) returnBean.getData();
                    // With an empty or null list, the dialog gets no data and the default
                    // background stays, but the progress has already been dismissed.
                    if (dataList == null || dataList.size() == 0) {
                        return;
                    }

                    dialogShareImage.setData(dataList);

                    ImageUtil.showImage(this, dataList.get(0).getImageUrl(), shareBackground);
                    break;

                case GET_SHARE_IMAGE:
                    // The data of this response is cast to ShareImageBean and its URL is loaded
                    // into the square view without a transition.
                    ImageUtil.showImageWithoutTransition(this, ((ShareImageBean) returnBean.getData()).getImageUrl(), shareImage);
                    break;
            }
        } else {
            switch (type) {
                case GET_SHARE_BACKGROUND:
                    App.showApiAlert(context, returnBean, "获取背景模板失败");
                    break;
            }
        }
    }

    @Override
    public void onImageItemClick(int position, ShareBackgroundBean bean) {
        showImage(bean.getImageUrl());
    }

    @Override
    public void onShare() {
        // Image sharing hands rootLayout, with empty text, to App.shareImage.
        shareType = 2;
        App.shareImage(context, rootLayout, "");
    }

    @Override
    public void onShareMoment() {
        share(1);
    }

    @Override
    public void onShareWechat() {
        share(2);
    }

    @Override
    public void onShareQzone() {
        share(3);
    }

    @Override
    public void onShareQQ() {
        share(4);
    }

    /**
     * Platforms 1 to 4 are moments, WeChat, Qzone and QQ; for example, shareType 1 with platform 3
     * shares the link to QZONE. With shareType 2 the platform is ignored, and any other value,
     * such as the initial 0, does nothing.
     */
    private void share(int platform) {
        switch (shareType) {
            case 1:
                switch (platform) {
                    case 1:
                        shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mPlatform);
                        break;

                    case 2:
                        shareUrl(SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform);
                        break;

                    case 3:
                        shareUrl(SHARE_MEDIA.QZONE.toSnsPlatform().mPlatform);
                        break;

                    case 4:
                        shareUrl(SHARE_MEDIA.QQ.toSnsPlatform().mPlatform);
                        break;
                }
                break;

            case 2:
                App.shareImage(context, rootLayout, "");
                break;
        }
    }

    /**
     * Reports the outcome with a long toast, appending the error message on failure; start is
     * ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareImageActivityV2.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareImageActivityV2.this, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareImageActivityV2.this, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    private void shareImage(SHARE_MEDIA platform) {
        // RGB_565 has no alpha channel, so a white background keeps uncovered areas of the layout
        // from coming out black.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // The layout must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        rootLayout.draw(canvas);
        Bitmap bm = Bitmap.createBitmap(bitmap);


        UMImage image = new UMImage(this, bm);
        new ShareAction(this)
                .withMedia(image)
                .setPlatform(platform)
                .setCallback(shareListener)
                .share();
        // The drawn bitmap is recycled once the share has been started with the bitmap built from
        // it.
        bitmap.recycle();
    }

    private void shareUrl(SHARE_MEDIA platform) {
        // The web card pairs url with a fixed title, the app logo as a thumbnail and a fixed
        // description.
        UMWeb web = new UMWeb(url);
        web.setTitle("省钱赚钱加入【好券推手】");
        web.setThumb(new UMImage(this, R.mipmap.icon_share_logo));
        web.setDescription("拼多多购物先领券更划算，分享还可赚佣金！从此不用四处拉人砍价！");
        new ShareAction(ShareImageActivityV2.this)
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(shareListener)
                .share();
    }

    private void showImage(String imageUrl) {
        // The chosen template is loaded at the full screen width.
        int width = ScreenUtil.getScreenWidth(context);
        ImageUtil.showImage(context, imageUrl, shareBackground, width, true, new RelativeLayout(context));
    }

    @Override
    public int setIcon() {
        return 1;
    }

    @Override
    public String setTitle() {
        return "分享专属海报";
    }

}
