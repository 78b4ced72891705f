/*
 * Binds each material post in a list to a row that shows the poster, expandable text, publish
 * time, share count, and either an image grid or a video player, plus a share-benefit line when
 * the post carries goods info. Save and transmit taps record the row in clickPosition and then run
 * processEvent. A post without goods info has its placeholders filled at once. A post with goods
 * info first fetches share parameters, and the answer reaches onApiResult through StateCallback.
 * Either way the filled text is written back into the item, the row is rebound and the listener
 * receives the text, while image taps in a nested ImageAdapter are forwarded as picture views.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShareImageActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.MaterialBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareParamBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;
import com.misanix.xiamen.findcouponsnet.widget.ExpandTextView;
import com.misanix.xiamen.findcouponsnet.widget.Progress;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材列表适配器
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.ViewHolder> implements ImageAdapter.OnAdapterClickListener {

    /**
     * Serves as the context for inflation, image loading, login checks and the progress dialog,
     * and as the starting screen for jumps.
     */
    private Activity activity;
    /**
     * Held by reference, so the content and share-count edits made here are visible in the
     * caller's list.
     */
    private ArrayList<MaterialBean> dataList;
    private OnAdapterClickListener onAdapterClickListener;
    /**
     * One callback instance serves every share-parameter request made by this adapter.
     */
    private StateCallback callback;
    /**
     * Index of the last row whose save or transmit button was tapped. It is set before
     * processEvent and read again when the network answer arrives, so the answer is applied to
     * whichever row was tapped last.
     */
    private int clickPosition;
    /**
     * Cached at construction and read by onBindViewHolder and the unlock click; processEvent
     * reloads it from App before each use.
     */
    private UserBean user;

    public MaterialAdapter(Activity activity, ArrayList<MaterialBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        user = App.getUser(activity);
        callback = new StateCallback();
    }

    public void setAdapterClickListener(OnAdapterClickListener listener) {
        onAdapterClickListener = listener;
    }

    /**
     * Stores the new count on the item and rebinds only that row; position must be a valid index
     * into dataList.
     */
    public void updateTransmitCount(int position, int count) {
        dataList.get(position).setShareCount(count);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_material, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // pos and bean are captured by the click listeners below, so each listener acts on the row
        // as it was at bind time.
        final int pos = position;
        final MaterialBean bean = dataList.get(pos);
        ImageUtil.showImage(activity, bean.getHeadImageUrl(), holder.userImageIv, R.color.transparent);
        holder.titleTv.setText(bean.getNickName());
        // Placeholders in the stored text are shown here as bracketed labels; the real links
        // replace them only when a save or transmit fills the text.
        holder.contentTv.setExpandText(getNormalString(bean.getContent()));
        holder.timeTv.setText(TimeUtil.getDateInYM(bean.getCreationTime()));
        holder.transmitTv.setText("已被转发" + bean.getShareCount() + "次");
        // An empty video URL selects the image grid, and any non-empty URL hides the grid and
        // shows the player, so a post never shows both.
        if (StringUtil.isEmpty(bean.getVideoUrl())) {
            // 显示图片
            holder.videoView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.VISIBLE);
            initImage(holder.recyclerView, bean.getImageUrls());
        } else {
            // 显示视频
            holder.videoView.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            initVideo(holder.videoView, bean.getVideoUrl(), bean.getVideoImageUrl());
        }
        // Without goods info the benefit line is hidden; with it, the line shows the text PddUtil
        // builds from that goods info.
        final MainDataBean searchGoodsInfo = bean.getSearchGoodsInfo();
        if (searchGoodsInfo == null) {
            holder.benefitLayout.setVisibility(View.GONE);
        } else {
            String shareBenefitTips = PddUtil.getShareBenefitString(searchGoodsInfo);
            holder.benefitLayout.setVisibility(View.VISIBLE);
            holder.shareBenefit.setText(shareBenefitTips);
        }
        // 分成按钮显示
        if (App.isUserLogin(activity)) {
            // The label depends on the cached user's VIP type: type 1 shows an upgrade prompt with
            // the price from PddUtil, type 2 shows the unlock text and every other type hides the
            // label, while a user who is not logged in sees the unlock text.
            int vipType = user.getVipType();
            switch (vipType) {
                case 1:
                    holder.shareUnlock.setVisibility(View.VISIBLE);
                    holder.shareUnlock.setText("升级赚¥" + PddUtil.getShareBenefitPrice(searchGoodsInfo));
                    holder.shareUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
                    break;
                case 2:
                    holder.shareUnlock.setVisibility(View.VISIBLE);
                    holder.shareUnlock.setText("解锁奖励");
                    holder.shareUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
                    break;
                case 5:
                    holder.shareUnlock.setVisibility(View.GONE);
                    break;
                case 6:
                    holder.shareUnlock.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.shareUnlock.setVisibility(View.GONE);
                    break;
                default:
                    holder.shareUnlock.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.shareUnlock.setVisibility(View.VISIBLE);
            holder.shareUnlock.setText("解锁奖励");
            holder.shareUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
        }
        /** 点击事件监听 */
        // 购买按钮
        holder.buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onBuyClick(pos, bean);
                }
            }
        });
        // 解锁按钮（下方会被重新设置）
        holder.shareUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onUnlockClick(pos, bean);
                }
            }
        });
        // 保存图片按钮
        holder.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickPosition must be set before processEvent, which reads the item through it;
                // 1 selects the save path.
                clickPosition = pos;
                processEvent(1);
            }
        });
        // 转发按钮
        holder.transmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 selects the transmit path; onApiResult later reads the same value to choose
                // between the save and transmit callbacks.
                clickPosition = pos;
                processEvent(2);
            }
        });
        // item按钮
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAdapterClickListener != null) {
                    onAdapterClickListener.onAdapterItemClick(pos, bean);
                }
            }
        });
        // 解锁分享按钮
        holder.shareUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (App.isUserLogin(activity)) {
                    int vipType = user.getVipType();
                    switch (vipType) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putString("url", App.webAddress + "weal");
                            App.checkUserLogin(activity, WebActivity.class, bundle);
                            break;
                        case 2:
                            App.checkUserLogin(activity, ShareImageActivityV2.class, null);
                            break;
                        default:

                            break;
                    }
                } else {
                    App.checkUserLogin(activity, ShareImageActivityV2.class, null);
                }
            }
        });
    }

    /**
     * type is 1 for save and 2 for transmit. The user is reloaded first so that a login made after
     * construction is seen. A visitor who is not logged in is sent to LoginActivity with isCheck
     * set to true, and nothing is saved or shared; a logged-in session with no user object also
     * stops without action.
     */
    private void processEvent(int type) {
        MainDataBean searchGoodsInfo = dataList.get(clickPosition).getSearchGoodsInfo();
        user = App.getUser(activity);
        if (!App.isUserLogin(activity)) {
            // 未登录，先跳到登录
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCheck", true);
            IntentUtil.getInstance().jumpDetail(activity, LoginActivity.class, bundle, false);
        } else {
            // A post without goods info needs no network call: the goods-link and code
            // placeholders become empty, and only the user's own short URL fills the invitation
            // placeholder.
            if (searchGoodsInfo == null) {
                if (user == null) {
                    return;
                }
                String content = getFormatString(dataList.get(clickPosition).getContent(), "", user.getShortUrl(), "");
                // 设置显示的内容
                dataList.get(clickPosition).setContent(content);
                notifyItemChanged(clickPosition);
                if (onAdapterClickListener != null) {
                    MaterialBean bean = dataList.get(clickPosition);
                    if (type == 1) {
                        onAdapterClickListener.onSavePicture(clickPosition, bean, content);
                    } else if (type == 2) {
                        onAdapterClickListener.onTransmit(clickPosition, bean, content);
                    }
                }
            } else {
                if (user == null) {
                    return;
                }
                // The dialog stays up until onApiResult dismisses it. The commodity id, platform
                // and merchant flag select the share parameters, and type is sent as the last
                // argument.
                Progress.show(activity, "请稍候");
                HttpApi.getShareParams(callback, user.getId(), user.getAccessToken(), searchGoodsInfo.getCommodityId(),
                        searchGoodsInfo.getPlatform(), searchGoodsInfo.getIsMerchants(), type);
            }
        }
    }

    /**
     * Turns the network callback into one onApiResult call. It reports success only when
     * BaseApi.isSuccessResult accepts the object; otherwise it reports failure and passes the
     * response cast to ReturnBean when there is one, so the alert can show its message.
     */
    class StateCallback implements BaseApi.ApiCallback {
        @Override
        public void onFailure(ApiEnum apiEnum, String errMsg, int rCode) {
            onApiResult(false, apiEnum, null, rCode);
        }

        @Override
        public void onSuccess(ApiEnum apiEnum, Object object, int rCode) {
            if (BaseApi.isSuccessResult(object)) {
                ReturnBean<?> returnBean = (ReturnBean<?>) object;
                onApiResult(true, apiEnum, returnBean, rCode);
            } else {
                if (object != null) {
                    ReturnBean<?> returnBean = (ReturnBean<?>) object;
                    onApiResult(false, apiEnum, returnBean, rCode);
                } else {
                    onApiResult(false, apiEnum, null, rCode);
                }
            }
        }
    }

    /**
     * Only GET_SHARE_PARAMS is handled, and rCode is read with the meaning processEvent gives
     * type: 1 calls onSavePicture and 2 calls onTransmit. The first ShareParamBean supplies the
     * goods short URL and the code, and the user's short URL fills the invitation placeholder. An
     * empty or null data list dismisses the dialog with a failure message, and any failure shows
     * the returned message or the network-error text.
     */
    public void onApiResult(boolean success, ApiEnum apiEnum, ReturnBean<?> returnBean, int rCode) {
        if (success) {
            switch (apiEnum) {
                case GET_SHARE_PARAMS:
                    // 获取分享内容
                    List<ShareParamBean> data = (List<ShareParamBean>) returnBean.getData();
                    if (data != null && data.size() != 0) {
                        Progress.dismiss(activity);
                        ShareParamBean bean = data.get(0);
                        // Uses clickPosition as it stands when the answer arrives.
                        String content = getFormatString(dataList.get(clickPosition).getContent(),
                                bean.getShortUrl(), user.getShortUrl(), bean.getTaoKouLing());
                        // 设置显示的内容
                        dataList.get(clickPosition).setContent(content);
                        notifyItemChanged(clickPosition);
                        if (onAdapterClickListener != null) {
                            MaterialBean mBean = dataList.get(clickPosition);
                            if (rCode == 1) {
                                onAdapterClickListener.onSavePicture(clickPosition, mBean, content);
                            } else if (rCode == 2) {
                                onAdapterClickListener.onTransmit(clickPosition, mBean, content);
                            }
                        }
                    } else {
                        Progress.dismiss(activity, false, "获取分享参数失败");
                    }
                    break;
            }
        } else {
            App.showApiAlert(activity, returnBean, "网络异常");
        }
    }

    /**
     * 处理字符串的 \n 转义符
     */
    private String getNormalString(String oldString) {
        // The first pattern matches a backslash followed by n as two literal characters and turns
        // them into a real line break, so the text a\nb becomes two lines. Each placeholder then
        // becomes a readable label; only the displayed text changes, and the item keeps its
        // placeholders.
        return oldString.replaceAll("\\\\n", "\n")
                .replaceAll("\\{\\{goods\\}\\}", "【推广链接】")
                .replaceAll("\\{\\{invitation\\}\\}", "【邀请链接】")
                .replaceAll("\\{\\{tbcode\\}\\}", "【淘口令】");
    }

    /**
     * 获取经过格式化后的字符串
     */
    private String getFormatString(String oldString, String goodsUrl, String shortUrl, String tbCode) {
        // Empty or null content yields "", and the callbacks then receive empty text. goodsUrl,
        // shortUrl and tbCode (none for a Pinduoduo goods) collapse to "" when empty.
        if (StringUtil.isEmpty(oldString)) {
            return "";
        }
        goodsUrl = StringUtil.isEmpty(goodsUrl) ? "" : goodsUrl;
        shortUrl = StringUtil.isEmpty(shortUrl) ? "" : shortUrl;
        tbCode = StringUtil.isEmpty(tbCode) ? "" : tbCode;
        // Uses the same line-break and placeholder patterns as getNormalString, but each
        // placeholder takes the given value. For example, content "buy {{goods}}" with goodsUrl
        // "u" becomes "buy u", and with an empty goodsUrl it becomes "buy ".
        return oldString.replaceAll("\\\\n", "\n")
                .replaceAll("\\{\\{goods\\}\\}", goodsUrl)
                .replaceAll("\\{\\{invitation\\}\\}", shortUrl)
                .replaceAll("\\{\\{tbcode\\}\\}", tbCode);
    }

    /**
     * 显示图片
     */
    private void initImage(RecyclerView recyclerView, final ArrayList<String> dataList) {
        // An empty or null list hides the grid, so a post with neither images nor video shows no
        // media.
        if (dataList == null || dataList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager layoutManager;
        // One image is shown in a single full-width column, and two or more use three columns;
        // four images, for example, fill one row of three and a second row holding one image.
        if (dataList.size() == 1) {
            layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        // A new ImageAdapter is set on each bind, and this adapter listens for its taps, which
        // onAdapterItemClick forwards.
        ImageAdapter adapter = new ImageAdapter(activity, dataList);
        adapter.setAdapterClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 显示视频
     */
    private void initVideo(final JZVideoPlayerStandard videoView, String videoUrl, String imageUrl) {
        // Clearing the saved progress for this URL means playback of it is not resumed from a
        // stored position.
        JZUtils.clearSavedProgress(activity, videoUrl);
        videoView.setUp(videoUrl, 0);
        // 加载图片
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.color.transparent)
                .error(R.color.transparent)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true);
        Glide.with(activity)
                .asBitmap()
                .load(imageUrl)
                .apply(options)
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The player gets the screen width minus the x140 dimension, and its
                        // height follows the cover's aspect ratio; multiplying before dividing
                        // keeps integer precision. For example, a 1280 by 720 cover on a 1080 px
                        // screen with a 140 px margin gives width 940 and height 720 * 940 / 1280
                        // = 528.
                        int height = resource.getHeight();
                        int width = resource.getWidth();
                        int lpWidth = (int) (ScreenUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.x140));
                        int lpHeight = height * lpWidth / width;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lpWidth, lpHeight);
                        videoView.setLayoutParams(lp);
                        videoView.thumbImageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Called by the nested ImageAdapter when an image is tapped; it passes the image list, the
     * index and the tapped view to onViewPicture.
     */
    @Override
    public void onAdapterItemClick(ArrayList<String> dataList, int position, View view) {
        if (onAdapterClickListener != null) {
            onAdapterClickListener.onViewPicture(dataList, position, view);
        }
    }

    /**
     * Holds the views of one adapter_material row, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userImageIv;
        private TextView titleTv;
        private ExpandTextView contentTv;
        private TextView buyTv;
        private RecyclerView recyclerView;
        private JZVideoPlayerStandard videoView;
        private TextView timeTv;
        private TextView transmitTv;
        private LinearLayout saveBtn;
        private LinearLayout transmitBtn;
        private LinearLayout benefitLayout;
        private TextView shareBenefit, shareUnlock;

        public ViewHolder(View view) {
            super(view);
            userImageIv = view.findViewById(R.id.material_user_image);
            titleTv = view.findViewById(R.id.material_title);
            buyTv = view.findViewById(R.id.material_buy);
            contentTv = view.findViewById(R.id.material_content);
            contentTv.setMaxLine(6);
            recyclerView = view.findViewById(R.id.material_recycler_view);
            videoView = view.findViewById(R.id.video_view);
            timeTv = view.findViewById(R.id.material_time);
            transmitTv = view.findViewById(R.id.material_transmit_count);
            shareBenefit = view.findViewById(R.id.material_share_benefit);
            shareUnlock = view.findViewById(R.id.material_share_unlock);
            saveBtn = view.findViewById(R.id.material_save_picture);
            transmitBtn = view.findViewById(R.id.material_transmit);
            benefitLayout = view.findViewById(R.id.material_benefit_layout);
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnAdapterClickListener {
        /**
         * 购买按钮点击事件
         */
        void onBuyClick(int position, MaterialBean bean);

        /**
         * 解锁按钮点击事件
         */
        void onUnlockClick(int position, MaterialBean bean);

        /**
         * item 点击事件
         */
        void onAdapterItemClick(int position, MaterialBean bean);

        /**
         * 转发按钮点击事件
         */
        void onTransmit(int position, MaterialBean bean, String content);

        /**
         * 保存图片按钮点击事件
         */
        void onSavePicture(int position, MaterialBean bean, String content);

        /**
         * 查看大图点击事件
         */
        void onViewPicture(ArrayList<String> dataList, int position, View view);
    }
}
