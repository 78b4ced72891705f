/*
 * Shows a centered popup presenting one or several MainDataBean items and reports the one the user
 * picks. The constructor only stores the activity; setData chooses the layout, a single-item view
 * for a list of one and a RecyclerView fed by BaoKuanAdapter for more, so setData must run before
 * show or the dialog has no content. Each pick logs a home_click_popup event through EventUtil,
 * hands the bean to any OnWindowBaoKuanListener and dismisses; the cancel icon only dismisses.
 */
package com.misanix.xiamen.findcouponsnet.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.misanix.xiamen.findcouponsnet.adapter.BaoKuanAdapter;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;

import java.util.ArrayList;

public class DialogBaoKuan extends Dialog implements View.OnClickListener, BaoKuanAdapter.OnItemClickListener {

    /**
     * Used for inflation, screen sizing and event logging, and handed to the adapter.
     */
    private Activity activity;
    private boolean isBackEnable = true;
    private OnWindowBaoKuanListener listener;
    private ImageView mainCancel;
    private RecyclerView recyclerView;
    private BaoKuanAdapter adapter;
    private LinearLayout mainLayout;
    private ImageView mainImage;
    private TextView mainTitle;
    private TextView quanZhi;
    private TextView quanHouJia;
    private TextView yuanJia;
    private TextView mainButton;
    /**
     * Set only by initSingleView; the single-view clicks in onClick pass it on, and it stays null
     * with the multiple layout.
     */
    private MainDataBean mainDataBean;

    /**
     * No content view is set here; setData builds it.
     */
    public DialogBaoKuan(Activity context) {
        super(context, R.style.DialogStyle);
        this.activity = context;
    }

    public void setData(ArrayList<MainDataBean> beans){
        // Null or empty input returns without building any layout, leaving the dialog empty.
        if (beans == null || beans.size() == 0){
            return;
        }
        // Exactly one bean gets the single layout; two or more go to the list layout.
        if (beans.size() == 1){
            initSingleView(beans.get(0));
        }else {
            initMultipleView(activity,beans);
        }
    }

    private void initSingleView(MainDataBean main){
        mainDataBean = main;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bao_kuan_single,null);
        mainLayout = (LinearLayout) contentView.findViewById(R.id.main_layout);
        mainImage = (ImageView) contentView.findViewById(R.id.bao_kuan_image);
        mainTitle = (TextView) contentView.findViewById(R.id.bao_kuan_title);
        quanZhi = (TextView) contentView.findViewById(R.id.bao_kuan_quan_zhi);
        quanHouJia = (TextView) contentView.findViewById(R.id.bao_kuan_quan_hou_jia);
        yuanJia = (TextView) contentView.findViewById(R.id.bao_kuan_yuan_jia);
        // Strikes through the yuanJia text, which is filled from getOriginalPrice below.
        yuanJia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mainButton = (TextView) contentView.findViewById(R.id.bao_kuan_button);
        mainCancel = (ImageView) contentView.findViewById(R.id.bao_kuan_cancel);
        // Tapping the whole card or the button counts as picking mainDataBean; the cancel icon
        // only closes.
        mainLayout.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        mainCancel.setOnClickListener(this);

        // The image is a square whose side is the screen width less the x200 dimension, e.g. a
        // 1080 px screen with x200 resolving to 200 px gives an 880 by 880 image.
        int imageWidth = (int) (ScreenUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.x200));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        mainImage.setLayoutParams(params);

        setContentView(contentView);
        Window window = getWindow();
        if (window!=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            // params1 is separate from the image's params above; the window becomes centered,
            // screen-wide and content-high, as in the multiple layout.
            ViewGroup.LayoutParams params1= window.getAttributes();
            params1.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            params1.width=ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes((WindowManager.LayoutParams) params1);
        }


        // Texts are filled after setContentView; both prices go through StringUtil.getFormatPrice
        // while the coupon amount is shown as returned, and the button text comes from
        // PddUtil.getShareBenefitString.
        ImageUtil.showImage(activity,main.getImageUrl(),mainImage);
        mainTitle.setText(main.getCommodityTitle());
        quanZhi.setText("¥"+main.getCouponAmount()+"券");
        quanHouJia.setText("¥"+StringUtil.getFormatPrice(main.getDiscountPrice()));
        yuanJia.setText("¥"+StringUtil.getFormatPrice(main.getOriginalPrice()));
        mainButton.setText(PddUtil.getShareBenefitString(main));

    }

    private void initMultipleView(Activity activity,ArrayList<MainDataBean> beans){
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_bao_kuan_multiple,null);
        mainCancel = (ImageView) contentView.findViewById(R.id.bao_kuan_cancel);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        // The adapter receives beans and reports taps back through OnBaoKuanItemClick on this
        // dialog.
        adapter = new BaoKuanAdapter(activity,beans);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mainCancel.setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        if (window!=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params= window.getAttributes();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    public void setWindowListener(OnWindowBaoKuanListener listener){
        this.listener = listener;
    }


    public void setTouchOutsideCancelable(boolean if_outside_cancelable){
        this.setCanceledOnTouchOutside(if_outside_cancelable);
    }


    public void setBackEnable(boolean isBackEnable) {
        this.isBackEnable = isBackEnable;
    }

    @Override
    public void OnBaoKuanItemClick(int position, MainDataBean bean) {
        // The position tag is the string 2 followed by the 1-based position, built by
        // concatenation, not addition: position 0 logs 21, position 2 logs 23, position 9 logs
        // 210, while the single view logs 11.
        EventUtil.addEvent(activity,"home_click_popup","位置","2"+(position+1));
        if (listener!=null){
            listener.onItemClick(bean);
        }
        // Dismisses after the listener runs, whether or not one is set.
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Card and button taps share the same logging, callback and dismiss, so both report
            // the same 11 tag and the same bean.
            case R.id.main_layout:

                EventUtil.addEvent(activity,"home_click_popup","位置","11");

                if (listener!=null){
                    listener.onItemClick(mainDataBean);
                }
                this.dismiss();
                break;
            case R.id.bao_kuan_button:

                EventUtil.addEvent(activity,"home_click_popup","位置","11");

                if (listener!=null){
                    listener.onItemClick(mainDataBean);
                }
                this.dismiss();
                break;
            case R.id.bao_kuan_cancel:
                this.dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without the super call the back key leaves the dialog open.
        if (isBackEnable){
            super.onBackPressed();
        }
    }

    public interface OnWindowBaoKuanListener{
        void onItemClick(MainDataBean bean);
    }

}
