/*
 * Builds and shows short custom toasts from inflated layouts. Each static method creates a fresh
 * ToastUtil, inflates its own layout, fills only the views it needs, positions the toast and shows
 * it at once. No toast is kept or reused, so two quick calls show two separate toasts.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misanix.xiamen.findcouponsnet.R;

/**
 * Toast统一管理类
 *
 */
public class ToastUtil extends Toast {

    /**
     * Private, so instances come only from the static show methods, which fill the view fields
     * before showing.
     */
    private ToastUtil(Context context) {
        super(context);
    }

    private RelativeLayout rootLayout;
    private TextView text;
    private ImageView image;

    public static void showDetailPageToast(Context context,int id,String tip){
        ToastUtil toast = new ToastUtil(context);
        // No parent is given, so the layout's root size attributes are not applied; setView below
        // attaches the inflated tree as it is.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_detail,null);
        toast.image = (ImageView) view.findViewById(R.id.image);
        toast.text = (TextView) view.findViewById(R.id.text);
        toast.image.setImageResource(id);
        toast.text.setText(tip);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showSharePageToast(Context context){
        ToastUtil toast = new ToastUtil(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_favorite,null);
        toast.rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        toast.rootLayout.setBackgroundResource(R.mipmap.bg_9_item_limited);
        // getDimension returns pixels as a float and the cast drops the fraction; the result is
        // the distance above the bottom edge that BOTTOM gravity uses as its y offset.
        int bottomDen = (int) context.getResources().getDimension(R.dimen.x200);
        toast.setGravity(Gravity.BOTTOM, 0, bottomDen);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


}
