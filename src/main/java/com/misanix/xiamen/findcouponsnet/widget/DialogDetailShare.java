/*
 * Bottom-anchored share sheet for a product: it shows share text, a main image file and a
 * two-column grid of extra product images, and turns button taps into calls on an
 * OnShareClickListener. Callers fill it through setShareContent, setShareMainImage and
 * setShareImageList. The image list passed in is kept, and its chosen flags are toggled in place,
 * so the listener receives that same list with the user's picks, together with isMainImageChosen
 * and the current share text. Taps on an image open ViewProductPictureActivity, and regaining
 * window focus is reported through OnWindowFocusListener.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.ViewProductPictureActivity;
import com.misanix.xiamen.findcouponsnet.adapter.ShareProductImageAdapter;
import com.misanix.xiamen.findcouponsnet.bean.ProductImageBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

public class DialogDetailShare extends Dialog implements View.OnClickListener,
        ShareProductImageAdapter.OnItemClickListener {
    private Context context;
    private OnShareClickListener listener;
    private OnWindowFocusListener onWindowFocusListener;

    private TextView shareContent;
    private TextView copyText;
    private ImageView btnCancel;
    private ImageView shareMainImage;
    private ImageView shareMainMark;
    private TextView shareMoment;
    private TextView shareWechat;
    private TextView shareQzone;
    private TextView shareQQ;
    private RecyclerView shareImageRv;
    private LinearLayout shareImageLayout;
    private LinearLayout shareHideLayout;

    /**
     * Starts false and is flipped only by tapping the mark over the main image; it is passed
     * unchanged to every share callback.
     */
    private boolean isMainImageChosen;
    private ShareProductImageAdapter adapter;

    private Bitmap bitmap;
    private File mainImageFile;
    /**
     * This is the list object the caller passed to setShareImageList. onItemClick and
     * onItemChooseClick read it by position, so they fail while it is still null.
     */
    private ArrayList<ProductImageBean> imageList;

    public DialogDetailShare(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
        // Order matters: initDialog inflates the layout and looks up the views that
        // initRecyclerView and initParams then configure.
        initDialog();
        initRecyclerView();
        initParams();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_detail_share, null);
        btnCancel = (ImageView) view.findViewById(R.id.btn_cancel);
        shareContent = (TextView) view.findViewById(R.id.share_content);
        copyText = (TextView) view.findViewById(R.id.copy_text);
        shareMoment = (TextView) view.findViewById(R.id.share_moment);
        shareWechat = (TextView) view.findViewById(R.id.share_wechat);
        shareQzone = (TextView) view.findViewById(R.id.share_qzone);
        shareQQ = (TextView) view.findViewById(R.id.share_qq);
        shareHideLayout = (LinearLayout) view.findViewById(R.id.share_hide_layout);
        shareImageLayout = (LinearLayout) view.findViewById(R.id.share_image_layout);
        shareMainImage = (ImageView) view.findViewById(R.id.share_main_image);
        shareMainMark = (ImageView) view.findViewById(R.id.share_main_mark);
        shareImageRv = (RecyclerView) view.findViewById(R.id.share_image_rv);

        btnCancel.setOnClickListener(this);
        copyText.setOnClickListener(this);
        shareMoment.setOnClickListener(this);
        shareWechat.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareMainImage.setOnClickListener(this);
        shareMainMark.setOnClickListener(this);
        setContentView(view);

        // Window settings are applied after setContentView: a transparent background, pinned to
        // the bottom, full screen width and only as tall as its content.
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams windowAttr = window.getAttributes();
            windowAttr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            windowAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowAttr);
        }
    }

    private void initParams() {
        // The main image takes half of the screen width minus x50. Its height is the width less
        // x10 at a 2:3 width-to-height ratio, plus two x10 paddings. For example, with a 1080 px
        // screen, x50 = 50 px and x10 = 10 px: width = 515 and height = 505 / 2 * 3 + 20 = 777.5,
        // truncated to 777.
        int width = (int) ((ScreenUtil.getScreenWidth(context)
                - context.getResources().getDimension(R.dimen.x50)) / 2.0f);
        int height = (int) ((width - context.getResources().getDimension(R.dimen.x10)) / 2.0f * 3.0f
                + context.getResources().getDimension(R.dimen.x10) * 2.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        shareMainImage.setLayoutParams(params);

        // The image row is x10 taller than the main image (787 in the example above) and sits x40
        // below the view before it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) (height + context.getResources().getDimension(R.dimen.x10));
        layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.x40);
        shareImageLayout.setLayoutParams(layoutParams);
    }

    private void initRecyclerView() {
        // Two-column vertical grid. Nested scrolling is turned off so the grid does not take part
        // in its parents' nested scroll handling.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2,
                GridLayoutManager.VERTICAL, false);
        shareImageRv.setLayoutManager(layoutManager);

        adapter = new ShareProductImageAdapter(context);
        // The dialog itself receives both the view taps and the choose taps from the adapter.
        adapter.setOnItemClickListener(this);
        shareImageRv.setAdapter(adapter);
        shareImageRv.setNestedScrollingEnabled(false);
    }

    public void setWindowListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public void setShareContent(String content) {
        shareContent.setText(content);
    }

    /**
     * Replaces any previous child, so the hidden layout holds only the view passed last.
     */
    public void addShareView(View shareView) {
        shareHideLayout.removeAllViews();
        shareHideLayout.addView(shareView);
    }

    public void setShareMainImage(File file) {
        this.mainImageFile = file;
        // The file must be non-null because its path is read directly. The bitmap returned by
        // ImageUtil is kept in the field and set on the view.
        bitmap = ImageUtil.showLocalImage(shareMainImage, file.getAbsolutePath(), 3);
        shareMainImage.setImageBitmap(bitmap);
    }
    public void setShareImageList(ArrayList<ProductImageBean> list) {
        this.imageList = list;
        // The adapter gets the same list reference, so choose toggles made on imageList show after
        // the next refresh.
        adapter.refreshData(list);
    }
    /**
     * Only the display is reset: imageList, mainImageFile and isMainImageChosen keep their values.
     */
    public void clearData() {
        shareMainImage.setImageResource(R.color.transparent);
        adapter.refreshData(null);
    }

    public void setShareImageLayoutVisible(boolean isVisible) {
        if (isVisible) {
            shareImageLayout.setVisibility(View.VISIBLE);
        } else {
            shareImageLayout.setVisibility(View.GONE);
        }
    }

    public void setWindowFocusListener(OnWindowFocusListener listener) {
        this.onWindowFocusListener = listener;
    }

    @Override
    public void onItemClick(int position) {
        // 查看大图
        Intent intent = new Intent(context, ViewProductPictureActivity.class);
        // Sends the tapped image's URL under the key url, while the main image is sent as a File
        // under imageFile.
        intent.putExtra("url", imageList.get(position).getUrl());
        context.startActivity(intent);
    }

    @Override
    public void onItemChooseClick(int position) {
        // Toggles the bean's chosen flag in place, then refreshes the adapter with the same list
        // so the mark redraws. The share callbacks later see this change.
        if (imageList.get(position).isChosen()) {
            imageList.get(position).setChosen(false);
        } else {
            imageList.get(position).setChosen(true);
        }
        adapter.refreshData(imageList);
    }

    @Override
    public void onClick(View v) {
        // The share text is read from the view at tap time, so the latest setShareContent value is
        // used.
        String text = shareContent.getText().toString();
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.share_wechat:
                // Each share button forwards the main-image flag, the image list (null if never
                // set) and the text. The dialog stays open after a share tap.
                if (listener != null) {
                    listener.onShareWechat(isMainImageChosen, imageList, text);
                }
                break;
            case R.id.share_moment:
                if (listener != null) {
                    listener.onShareMoment(isMainImageChosen, imageList, text);
                }
                break;
            case R.id.share_qq:
                if (listener != null) {
                    listener.onShareQQ(isMainImageChosen, imageList, text);
                }
                break;
            case R.id.share_qzone:
                if (listener != null) {
                    listener.onShareQzone(isMainImageChosen, imageList, text);
                }
                break;
            case R.id.copy_text:
                if (listener != null) {
                    listener.onCopyText(text);
                }
                break;
            case R.id.share_main_image:
                // 查看大图
                Intent intent = new Intent(context, ViewProductPictureActivity.class);
                Bundle bundle = new Bundle();
                // The File travels as a Serializable extra, which java.io.File supports.
                bundle.putSerializable("imageFile", mainImageFile);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case R.id.share_main_mark:
                updateMainImageState();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is reported; losing focus is ignored.
        if (hasFocus && onWindowFocusListener != null) {
            onWindowFocusListener.onWindowFocus();
        }
    }

    /**
     * Flips the flag and swaps the mark icon so it matches the new state.
     */
    private void updateMainImageState() {
        if (isMainImageChosen) {
            isMainImageChosen = false;
            shareMainMark.setImageResource(R.mipmap.icon_share_choose_no);
        } else {
            isMainImageChosen = true;
            shareMainMark.setImageResource(R.mipmap.icon_share_choose_yes);
        }
    }

    /**
     * Callbacks for the four share targets and for copying the text.
     */
    public interface OnShareClickListener {
        void onShareWechat(boolean isMainImageChosen, ArrayList<ProductImageBean> list, String content);
        void onShareMoment(boolean isMainImageChosen, ArrayList<ProductImageBean> list, String content);
        void onShareQQ(boolean isMainImageChosen, ArrayList<ProductImageBean> list, String content);
        void onShareQzone(boolean isMainImageChosen, ArrayList<ProductImageBean> list, String content);
        void onCopyText(String content);
    }

    public interface OnWindowFocusListener {
        void onWindowFocus();
    }

}
