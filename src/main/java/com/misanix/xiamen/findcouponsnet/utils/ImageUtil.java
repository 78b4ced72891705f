/*
 * Loads pictures into ImageViews through Glide and RxJava. The direct variants hand the URL to
 * Glide with fixed request options, with or without a 500 ms cross-fade. The download variants
 * fetch the original file on a new thread through a blocking FutureTarget. On the main thread they
 * then either show the file as a drawable, or read its pixel bounds, size the view's layout params
 * from them and load the file. Each URL-based method first passes isReady, and the sizing variants
 * check it again after the download; a local-decode helper and a plain download through FileUtil
 * complete the set.
 */
package com.misanix.xiamen.findcouponsnet.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * @ClassName: ImageUtil
 * @Description: 图片工具类
 */
public class ImageUtil {
    private ImageUtil(){
        // 工具类，私有构造器，防止new出对象供外部调用
    }
    /**------------------------------------拉取图片相关------------------------------------------------**/
    /**
     * 加载图片（淡入效果，图片比例一致）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView ImageView
     */
    public static void showImage(Context task, String imgUrl, ImageView imageView){
        // When isReady rejects the context, URL or view this returns without touching the view, so
        // not even the placeholder is shown.
        if (!isReady(task, imgUrl, imageView)) return;
        // Crops to fill the view and shows the default picture both while loading and on failure.
        // The result is kept out of the memory cache, so each call reloads from the disk cache or
        // the network.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.icon_picture_default)
                .error(R.mipmap.icon_picture_default)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true);
        // Glide.with(task) ties the request to the context's lifecycle; the cross-fade lasts 500
        // ms.
        Glide.with(task)
                .load(imgUrl)
                .transition(new DrawableTransitionOptions().crossFade(500))
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片（淡入效果，图片比例一致）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView ImageView
     * @param placeHolderId 默认占位图Id
     */
    public static void showImage(Context task,
                                 String imgUrl,
                                 ImageView imageView,
                                 int placeHolderId){
        if (!isReady(task, imgUrl, imageView)) return;
        // Same options as the three-argument version, but the caller's resource id serves as both
        // the loading and the error picture.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeHolderId)
                .error(placeHolderId)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true);
        Glide.with(task)
                .load(imgUrl)
                .transition(new DrawableTransitionOptions().crossFade(500))
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片（无淡出效果，图片比例一致，下载完后的回调监听）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView ImageView
     * @param onLoadPictureListener 回调
     */
    public static void showImage(Context task, String imgUrl,
                                 ImageView imageView, OnLoadPictureListener onLoadPictureListener) {
        // Delegates with the default picture as placeholder.
        showImage(task, imgUrl, imageView, R.mipmap.icon_picture_default, onLoadPictureListener);
    }

    /**
     * 加载图片（无淡出效果，图片比例一致，下载完后的回调监听）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView 图片展示控件
     * @param placeHolderId 默认占位图Id
     * @param onLoadPictureListener 监听器
     */
    @SuppressLint("CheckResult")
    public static void showImage(final Context task, final String imgUrl,
                                 final ImageView imageView, int placeHolderId,
                                 final OnLoadPictureListener onLoadPictureListener){
        if (!isReady(task, imgUrl, imageView)) return;
        final int placeHolderDrawable = placeHolderId;
        // The file is emitted on a new thread, and observeOn switches to the main thread before
        // the consumer touches the view.
        Observable.create(new ObservableOnSubscribe<File>() {
            /**
             * 获取到的是原文件，所以设置成默认不保持宽高比进行显示
             * @param emitter
             */
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // SIZE_ORIGINAL keeps Glide from downsampling, so the emitted file is the full
                // original image.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeHolderDrawable)
                        .error(placeHolderDrawable)
                        .priority(Priority.HIGH)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true);
                // submit() starts the download without a view target and returns a FutureTarget;
                // its get() blocks this worker thread until the file is ready or the load fails.
                FutureTarget<File> futureTarget = //download
                        Glide.with(task)
                                .setDefaultRequestOptions(options)
                                .download(imgUrl)
                                .submit();
                try {
                    // If get() throws, the stack trace is printed and nothing is emitted, so the
                    // consumer never runs and the listener is not called.
                    emitter.onNext(futureTarget.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
           .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        // createFromPath decodes the whole file at its own size on the main
                        // thread; no crop or transition is applied to it here.
                        Drawable d = Drawable.createFromPath(file.getAbsolutePath());
                        imageView.setImageDrawable(d);
                        // The listener is optional and fires only after the drawable has been set.
                        if (onLoadPictureListener != null) {
                            onLoadPictureListener.onLoadComplete();
                        }
                    }
                });
    }

    /**
     * 加载图片（无淡入淡出效果，图片比例一致）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView ImageView
     */
    public static void showImageWithoutTransition(Context task,
                                                  String imgUrl,
                                                  ImageView imageView){
        // Delegates with the default picture as placeholder.
        showImageWithoutTransition(task, imgUrl, imageView, R.mipmap.icon_picture_default);
    }

    /**
     * 加载图片（无淡入淡出效果，图片比例一致）
     * @param task 任务
     * @param imgUrl 图片地址
     * @param imageView ImageView
     * @param placeHolderId 占位图id
     */
    public static void showImageWithoutTransition(Context task,
                                                  String imgUrl,
                                                  ImageView imageView,
                                                  int placeHolderId){
        if (!isReady(task, imgUrl, imageView)) return;
        // DiskCacheStrategy.ALL keeps both the source and the transformed result on disk. Unlike
        // the fading variants, the memory cache stays on.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeHolderId)
                .error(placeHolderId)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(task)
                .load(imgUrl)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片（根据期望的高/宽，调整另外一条边）
     * @param task
     * @param imgUrl 图片地址
     * @param imageView 显示图片的控件
     * @param expectSize 期望尺寸
     * @param isWidth 是否期望宽
     * @param parent imageView的父容器
     */
    public static void showImage(Context task, String imgUrl, ImageView imageView,
                          int expectSize, boolean isWidth, ViewGroup parent){
        // Delegates with the default picture as placeholder.
        showImage(task, imgUrl, imageView,expectSize, isWidth, parent, R.mipmap.icon_picture_default);
    }

    /**
     * 加载图片（根据期望的高/宽，调整另外一条边）
     * @param task
     * @param imgUrl 图片地址
     * @param imageView 显示图片的控件
     * @param expectSize 期望尺寸
     * @param isWidth 是否期望宽
     * @param parent imageView的父容器
     */
    @SuppressLint("CheckResult")
    public static void showImage(final Context task, final String imgUrl,
                          final ImageView imageView,
                          final int expectSize,
                          final boolean isWidth,
                          final ViewGroup parent,
                          int placeHolderId){
        if (!isReady(task, imgUrl, imageView)) return;
        final int placeHolderDrawable = placeHolderId;
        Observable.create(new ObservableOnSubscribe<File>() {
            /**
             * 获取到的是原文件，所以设置成默认不保持宽高比进行显示
             * @param emitter
             */
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                // Requests the original file without downsampling, since its real dimensions drive
                // the layout below.
                RequestOptions options = new RequestOptions()
                                        .centerCrop()
                                        .placeholder(placeHolderDrawable)
                                        .error(placeHolderDrawable)
                                        .priority(Priority.HIGH)
                                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .skipMemoryCache(true);
                FutureTarget<File> futureTarget = //download
                                        Glide.with(task)
                                        .setDefaultRequestOptions(options)
                                        .download(imgUrl)
                                        .submit();
                try {
                    // On failure nothing is emitted and the view keeps whatever it showed before.
                    emitter.onNext(futureTarget.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
           .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // inJustDecodeBounds fills outWidth and outHeight without allocating
                        // pixels, so only the image header is read.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                        int srcHeight = opts.outHeight;
                        int srcWidth = opts.outWidth;
                        int newWidth = 0;
                        int newHeight = 0;
                        // The expected side is fixed and the other keeps the source ratio through
                        // integer division, which truncates. A 600x400 file with expectSize 300
                        // and isWidth true gives 300x200; a 1000x333 file gives 300x99.
                        if (isWidth) {
                            newWidth = expectSize;
                            newHeight = srcHeight * newWidth / srcWidth;
                        } else {
                            newHeight = expectSize;
                            newWidth = srcWidth * newHeight / srcHeight;
                        }
                        // The LayoutParams class must match the parent's class. A parent of any
                        // other type leaves the view's params unchanged, and only the Glide load
                        // below applies.
                        if (parent instanceof LinearLayout) {
                            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(newWidth, newHeight);
                            imageView.setLayoutParams(parms);
                        } else if (parent instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(newWidth, newHeight);
                            imageView.setLayoutParams(parms);
                        } else if (parent instanceof FrameLayout) {
                            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(newWidth, newHeight);
                            imageView.setLayoutParams(parms);
                        }
                        // Checked again because the context may have finished during the download;
                        // the local file then loads through Glide into the resized view.
                        if (isReady(task, imgUrl, imageView)) {
                            Glide.with(task).load(file).into(imageView);
                        }
                    }
                });
    }

    /**
     * 加载图片（按原比例显示）
     * @param task Activity\Context
     * @param imgUrl 图片地址
     * @param imageView 显示图片的控件
     * @param parent imageView的父容器
     */
    @SuppressLint("CheckResult")
    public static void showImage(final Context task, final String imgUrl,
                          final ImageView imageView,
                          final ViewGroup parent,
                          int placeHolderId){
        if (!isReady(task, imgUrl, imageView)) return;
        final int placeHolderDrawable = placeHolderId;
        // Same download pipeline as the sizing variant; only the main-thread step differs.
        Observable.create(new ObservableOnSubscribe<File>() {
            /**
             * 获取到的是原文件，所以设置成默认不保持宽高比进行显示
             * @param emitter
             */
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(placeHolderDrawable)
                        .error(placeHolderDrawable)
                        .priority(Priority.HIGH)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true);
                FutureTarget<File> futureTarget = //download
                        Glide.with(task)
                                .setDefaultRequestOptions(options)
                                .download(imgUrl)
                                .submit();
                try {
                    emitter.onNext(futureTarget.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                        // The file's pixel size becomes the view's size with no density scaling,
                        // so a 200x100 image gives a 200x100-pixel view.
                        int targetHeight = opts.outHeight;
                        int targetWidth = opts.outWidth;
                        if (parent instanceof LinearLayout) {
                            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(targetWidth, targetHeight);
                            imageView.setLayoutParams(parms);
                        } else if (parent instanceof RelativeLayout) {
                            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
                            imageView.setLayoutParams(parms);
                        } else if (parent instanceof FrameLayout) {
                            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(targetWidth, targetHeight);
                            imageView.setLayoutParams(parms);
                        }
                        // Re-checked after the download, as in the sizing variant.
                        if (isReady(task, imgUrl, imageView)) {
                            Glide.with(task).load(file).into(imageView);
                        }
                    }
                });
    }

    /**------------------------------------图片操作相关------------------------------------------------**/
    /**
     * 展示本地图片
     * @param iv ImageView
     * @param path 本地图片路径
     * @param inSampleSize 缩放比例，最终宽高为原始宽高除以inSampleSize
     */
    public static Bitmap showLocalImage(ImageView iv, String path, int inSampleSize) {
        // Decodes synchronously on the calling thread. inSampleSize 4 turns a 4000x3000 file into
        // about 1000x750; RGB_565 uses 2 bytes per pixel and drops alpha, so that example takes
        // about 1.5 MB.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = inSampleSize;
        // decodeFile returns null when the path can't be decoded, and that null is both set on the
        // view and returned.
        Bitmap b = BitmapFactory.decodeFile(path, opt);
        iv.setImageBitmap(b); //显示bitmap
        return b;
    }

    /**
     * 下载图片
     * @param url 图片网络地址
     * @param listener 下载结束监听
     */
    @SuppressLint("CheckResult")
    public static void downloadPicture(final String url,
                                       final OnDownloadPictureListener listener){
        // There is no isReady check here. The URL goes straight to FileUtil on a new thread, and
        // the listener runs on the main thread.
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) {
                File file = FileUtil.downloadPicture(url);
                // A null file is not emitted, so the listener is not called when the download
                // yields nothing.
                if (file != null) {
                    emitter.onNext(file);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        if (listener != null) {
                            listener.onDownloadComplete(file);
                        }
                    }
                });
    }

    /**
     *  下载所需条件判断
     */
    private static boolean isReady(Context task, String imgUrl, View imageView){
        // An Activity context is judged only by its lifecycle: finishing or destroyed means not
        // ready, and the thread, URL and view are not checked. Any other context, including null,
        // must be non-null and on the main thread, with a non-empty URL and a non-null view.
        boolean ready = true;
        if (task instanceof Activity){
            Activity activity = (Activity) task;
            if (!activity.isFinishing() && !activity.isDestroyed()){
                ready = true;
            } else{
                ready = false;
            }
        } else{
            if (!App.isMainThread() || task == null
                    || StringUtil.isEmpty(imgUrl)
                    || imageView == null){
                ready = false;
            }
        }
        return ready;
    }

    // 加载图片结束的监听
    public interface OnLoadPictureListener {
        /**
         * Called on the main thread after the downloaded drawable has been set on the view.
         */
        public abstract void onLoadComplete();
    }

    // 下载图片结束的监听
    public interface OnDownloadPictureListener {
        /**
         * Receives the downloaded file on the main thread; it is never called with null.
         */
        public abstract void onDownloadComplete(File file);
    }
}
