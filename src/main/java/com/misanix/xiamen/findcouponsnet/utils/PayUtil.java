/*
 * Starts an Alipay payment on a background thread and reports the outcome through a static
 * listener. payByAlipay stores the listener, runs PayTask.pay on a new thread and posts the raw
 * result string to AlipayHandler. The handler parses that string into an AlipayResult, logs the
 * trade number and maps the status code to onSuccess or onFail.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.misanix.xiamen.findcouponsnet.bean.AlipayResult;

/**
 * @ClassName: PayUtil
 * @Description: 支付宝支付工具类
 */
public class PayUtil {
    /**
     * Shared by all calls. A second payment started before the first returns replaces the
     * listener, so the handler reports to the latest one; when it is null the result is not
     * reported.
     */
    private static PayResultListener payResultListener;
    /**
     * 支付宝支付
     * @param activity
     * @param payResultListener
     */
    public static void payByAlipay(final Activity activity, final String payInfo, PayResultListener payResultListener){
        PayUtil.payResultListener = payResultListener;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay blocks until the Alipay flow returns its result string, which is why it runs
                // on its own thread.
                String payResult = alipay.pay(payInfo,true);
                Message msg = new Message();
                msg.obj = payResult;
                // The result crosses threads as msg.obj, and the handler casts it back to String.
                AlipayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void payByAlipay(final Activity activity, final String payInfo){
        // Without a listener the result is still parsed and logged, but no caller is told.
        payByAlipay(activity, payInfo, null);
    }


    // 在主线程处理支付结果
    private static Handler AlipayHandler = new Handler(){
        // Runs on the Looper this Handler was built with, which is that of the thread that first
        // initialised PayUtil.
        @Override
        public void handleMessage(Message msg) {
            AlipayResult alipayResult = new AlipayResult((String) msg.obj);
            String resultInfo = alipayResult.getResult();
            String resultStatus = alipayResult.getResultStatus();
            //判断resultStatus 为9000则代表支付成功
            int status = Integer.parseInt(resultStatus);
            // out_trade_no is the text between the two quoted markers in the result info, and it
            // is used only in the log.
            String out_trade_no = StringUtil.getSubString(resultInfo, "&out_trade_no=\"", "\"&subject=");
            Log.e("AlipayResult", "out_trade_no = " + out_trade_no);
            // The listener only learns success or failure. 8000 (still processing) is reported as
            // onFail, 6001 (cancel) skips goQueryActivity, and any other code is unpaid: onFail.
            switch(status){
                // Only status 9000 reaches onSuccess.
                case 9000://支付成功
                    if (payResultListener != null){
                        payResultListener.onSuccess();
                    }
                    goQueryActivity();
                    log("支付成功");
                    break;
                case 8000://表示正在处理中
                    if (payResultListener != null){
                        payResultListener.onFail();
                    }
                    goQueryActivity();
                    log("正在处理中");
                    break;
                case 4000://表示订单支付失败
                    if (payResultListener != null){
                        payResultListener.onFail();
                    }
                    goQueryActivity();
                    log("支付失败");
                    break;
                case 6001://中途取消
                    if (payResultListener != null){
                        payResultListener.onFail();
                    }
                    log("取消支付");
                    break;
                case 6002://网络连接出错
                    if (payResultListener != null){
                        payResultListener.onFail();
                    }
                    goQueryActivity();
                    log("网络连接出错");
                    break;
                default://其他结果(如5000重复请求)均未支付
                    if (payResultListener != null){
                        payResultListener.onFail();
                    }
                    break;
            }
        }
    };


    private static void goQueryActivity(){

    }

    private static void log(String msg){
        Log.e("PayUtil", msg);
    }

    /**
     * 支付宝支付结果
     */
    public interface PayResultListener {
        /** 支付成功 */
        void onSuccess();
        /** 支付失败 */
        void onFail();
    }
}
