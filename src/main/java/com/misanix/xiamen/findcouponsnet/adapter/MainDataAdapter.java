/*
 * Shows a list of discounted products in a RecyclerView and runs the favourite and share flows
 * started from each row. The list can have an optional header and footer view, so adapter
 * positions are shifted by one when a header is present. A favourite or share tap stores the row
 * index in clickPosition, starts an HttpApi request through StateCallback, and onApiResult applies
 * the response to the row at that index. Sharing then runs a chain of steps: fetch share
 * parameters, fetch product details if no images came back, build a share card, load the product
 * picture, and show the share dialog. When the dialog window gains focus, the card is rendered
 * into an image file, and a chosen target sends that file plus any downloaded pictures through the
 * system share chooser.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.misanix.xiamen.findcouponsnet.App;
import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.ShareImageActivityV2;
import com.misanix.xiamen.findcouponsnet.activity.WebActivity;
import com.misanix.xiamen.findcouponsnet.bean.MainDataBean;
import com.misanix.xiamen.findcouponsnet.bean.ProductImageBean;
import com.misanix.xiamen.findcouponsnet.bean.ReturnBean;
import com.misanix.xiamen.findcouponsnet.bean.ShareParamBean;
import com.misanix.xiamen.findcouponsnet.bean.UserBean;
import com.misanix.xiamen.findcouponsnet.http.ApiEnum;
import com.misanix.xiamen.findcouponsnet.http.BaseApi;
import com.misanix.xiamen.findcouponsnet.http.HttpApi;
import com.misanix.xiamen.findcouponsnet.utils.EventUtil;
import com.misanix.xiamen.findcouponsnet.utils.FileUtil;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;
import com.misanix.xiamen.findcouponsnet.utils.IntentUtil;
import com.misanix.xiamen.findcouponsnet.utils.PddUtil;
import com.misanix.xiamen.findcouponsnet.utils.QRCodeUtil;
import com.misanix.xiamen.findcouponsnet.utils.ScreenUtil;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.widget.DialogDetailShare;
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

/**
 * Also serves as the DialogDetailShare click listener, so every share target in the dialog calls
 * back into this adapter.
 */
public class MainDataAdapter extends RecyclerView.Adapter<MainDataAdapter.ViewHolder> implements DialogDetailShare.OnShareClickListener {
	private static final String TAG = "MainDataAdapter";
	private Activity activity;
	/**
	 * The scrolling card inflated by initShareView; generateImage and the Umeng share path draw it
	 * into a bitmap, so it must be set before either runs.
	 */
	private ScrollView shareLayout;
	private View mHeadView = null;
	private View mFooterView = null;
	private List<MainDataBean> dataList;
	private RelativeLayout.LayoutParams params;
	private StateCallback callback;
	private UserBean user;
	private DialogDetailShare dialogShare;
	/**
	 * Last share parameters received; initShareView reads its QR code URL, so the GET_SHARE_PARAMS
	 * response must come before any share card is built.
	 */
	private ShareParamBean shareParamBean;
	private String shareContent, shortUrl;
	private boolean canFavorite = true;
	/**
	 * Index into dataList, not an adapter position, of the row whose favourite or share button was
	 * tapped last; API results are applied to whichever row this holds when the response arrives.
	 */
	private int clickPosition;
	private OnAdapterClickListener selfDataItemClickListener;
	/**
	 * Card image produced when the share dialog gains focus; shareImage adds it first when the
	 * user kept it selected.
	 */
	private File mainImageFile;

	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_FOOTER = 2;

	public MainDataAdapter(Activity activity, List<MainDataBean> dataList) {
		this.activity = activity;
		this.dataList = dataList;
		this.user = App.getUser(activity);
		// Square thumbnail side equal to 38% of the screen width minus a margin dimension; for
		// example, a 1080 px screen with a 120 px margin gives (1080 - 120) * 0.38 = 364.8,
		// truncated to 364.
		int width = (int) ((ScreenUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.x120)) * 0.38);
		params = new RelativeLayout.LayoutParams(width, width);
		callback = new StateCallback();
		dialogShare = new DialogDetailShare(activity);
		dialogShare.setWindowListener(this);
	}

	/**
	 * 设置头布局
	 * @param headView 头布局View
	 */
	public void setHeadView(View headView) {
		mHeadView = headView;
		// The header always occupies position 0.
		notifyItemInserted(0);
	}

	/**
	 * 设置尾布局
	 * @param footerView 尾布局View
	 */
	public void setFooterView(View footerView) {
		// Only the first footer is kept; later calls are ignored.
		if (mFooterView != null) {
			return;
		}
		mFooterView = footerView;
		// The count already includes the new footer, so count - 1 is its position.
		notifyItemInserted(getItemCount() - 1);
	}

	public void refreshData(List<MainDataBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void setCanFavorite(boolean canFavorite) {
		this.canFavorite = canFavorite;
	}

	@Override
	public int getItemCount() {
		// Data rows plus one slot each for header and footer, with a null or empty list counting
		// as zero rows; for example, a header, a footer and 10 products give 12.
		if (mHeadView != null) {
			if (mFooterView != null) {
				if (dataList == null || dataList.size() <= 0) {
					return 2;
				}
				return 2 + dataList.size();
			}
			if (dataList == null || dataList.size() <= 0) {
				return 1;
			}
			return 1 + dataList.size();
		}
		if (mFooterView != null) {
			if (dataList == null || dataList.size() <= 0) {
				return 1;
			}
			return 1 + dataList.size();
		}
		if (dataList == null || dataList.size() <= 0) {
			return 0;
		}
		return dataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With a header, a footer and 10 products, position 0 is the header, 11 is the footer and
		// 1 to 10 are products.
		if (mHeadView != null) {
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (mFooterView != null) {
				if (position == getItemCount() - 1) {
					return TYPE_FOOTER;
				}
			}
			return TYPE_ITEM;
		}
		if (mFooterView != null) {
			if (position == getItemCount() - 1) {
				return TYPE_FOOTER;
			}
		}
		return TYPE_ITEM;
	}

	/**
	 * 返回真正Item位置(去除头部)
	 */
	public int getRealPosition(RecyclerView.ViewHolder holder) {
		int position = holder.getLayoutPosition();
		// Turns an adapter position into a dataList index, so with a header, position 3 maps to
		// index 2.
		return mHeadView == null ? position : position - 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Header and footer reuse the single views given to the setters instead of inflating new
		// ones.
		if (mHeadView != null && viewType == TYPE_HEADER) {
			return new ViewHolder(mHeadView);
		}
		if (mFooterView != null && viewType == TYPE_FOOTER) {
			return new ViewHolder(mFooterView);
		}
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_main_data, parent,
		                                                            false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Header and footer views have no product fields, so binding stops here for them.
		if (getItemViewType(position) == TYPE_HEADER ||
				getItemViewType(position) == TYPE_FOOTER) {
			return;
		}
		// Every product image shares the one square LayoutParams built in the constructor.
		holder.itemImage.setLayoutParams(params);
		final int pos = getRealPosition(holder);
		final MainDataBean mainDataBean = dataList.get(pos);
		if (mainDataBean == null) {
			return;
		}
		ImageUtil.showImage(activity, mainDataBean.getImageUrl(), holder.itemImage);
		StringUtil.setImageTextView(activity, holder.itemTitle, mainDataBean.getCommodityTitle(),
		                            getTypeImageId(mainDataBean.getSonPlatform()));
		// The cast truncates the amount, so 5.9 is shown as a 5-yuan coupon; zero or less shows
		// the coupon as used up.
		int cZhi = (int) mainDataBean.getCouponAmount();
		if (cZhi <= 0) {
			holder.itemQuanZhi.setText("券已领完");
		} else {
			holder.itemQuanZhi.setText(cZhi + "元券");
		}
		String yJia = StringUtil.getFormatPrice(mainDataBean.getOriginalPrice());
		holder.itemYuanJia.setText("¥" + yJia);
		String hJia = StringUtil.getFormatPrice(mainDataBean.getDiscountPrice());
		holder.itemQuanHouJia.setText("¥" + hJia);
		holder.itemXiaoLiang.setText("销量: " + mainDataBean.getSaleCount());
		holder.itemFenXiangZhuan.setText(PddUtil.getShareBenefitString(mainDataBean));
		if (App.isUserLogin(activity)) {
			// Re-read, as a login may have come after this adapter was built.
			this.user = App.getUser(activity);
			// VIP types 1 and 2 show an unlock button with different text; every other type hides
			// it.
			switch (user.getVipType()) {
				case 1:
					holder.itemUnlock.setVisibility(View.VISIBLE);
					holder.itemUnlock.setText("升级赚¥" + PddUtil.getShareBenefitPrice(mainDataBean));
					holder.itemUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
					break;
				case 2:
					holder.itemUnlock.setVisibility(View.VISIBLE);
					holder.itemUnlock.setText("解锁奖励");
					holder.itemUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
					break;
				case 5:
					holder.itemUnlock.setVisibility(View.GONE);
					break;
				case 6:
					holder.itemUnlock.setVisibility(View.GONE);
					break;
				case 7:
					holder.itemUnlock.setVisibility(View.GONE);
					break;
				default:
					holder.itemUnlock.setVisibility(View.GONE);
					break;
			}
		} else {
			// Logged-out users always see the unlock button, and tapping it goes through the login
			// check.
			holder.itemUnlock.setVisibility(View.VISIBLE);
			holder.itemUnlock.setText("解锁奖励");
			holder.itemUnlock.setBackgroundResource(R.drawable.bg_round_main_solid_big_gradient);
		}
		// When favourites are disabled, the button is hidden but its click listener is still
		// attached below.
		if (this.canFavorite) {
			holder.itemFavoriteBtn.setVisibility(View.VISIBLE);
			if (mainDataBean.isFavorite()) {
				holder.itemFavoriteBtn.setImageResource(R.mipmap.icon_favorite_selected);
			} else {
				holder.itemFavoriteBtn.setImageResource(R.mipmap.icon_favorite_normal);
			}
		} else {
			holder.itemFavoriteBtn.setVisibility(View.GONE);
		}
		holder.itemFavoriteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stores the dataList index so the async callback can find the row again.
				clickPosition = pos;
				processFavoriteState();
			}
		});
		holder.itemFenXiangZhuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickPosition = pos;
				processShareEvent();
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (selfDataItemClickListener != null) {
					selfDataItemClickListener.onAdapterItemClick(mainDataBean);
				}
			}
		});
		holder.itemUnlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reads the user field, which the latest bind refreshed, so the branch matches the
				// label shown.
				if (App.isUserLogin(activity)) {
					switch (user.getVipType()) {
						case 1:
							Bundle b = new Bundle();
							// Type 1 opens the web page built from App.webAddress plus "weal";
							// type 2 opens the share-image screen.
							b.putString("url", App.webAddress + "weal");
							App.checkUserLogin(activity, WebActivity.class, b);
							break;
						case 2:
							App.checkUserLogin(activity, ShareImageActivityV2.class, null);
							break;
						case 5:
							break;
						case 6:
							break;
						case 7:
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
	 * Sends the login screen to logged-out users; otherwise toggles the favourite on the server,
	 * removing it if the row is already marked and adding it if not, and onApiResult updates the
	 * row afterwards.
	 */
	private void processFavoriteState() {
		EventUtil.addEvent(activity, "home_click_favor");
		MainDataBean item = dataList.get(clickPosition);
		this.user = App.getUser(activity);
		if (!App.isUserLogin(activity)) {
			Bundle b = new Bundle();
			b.putBoolean("isCheck", true);
			IntentUtil.getInstance().jumpDetail(activity, LoginActivity.class, b, false);
		} else {
			// A null row or user leaves the state unchanged.
			if (item == null || this.user == null) {
				return;
			}
			if (item.isFavorite()) {
				HttpApi.deleteFavoriteGood(callback, user.getId(), user.getAccessToken(),
				                           item.getCommodityId(), item.getPlatform());
			} else {
				HttpApi.addFavoriteGood(callback, user.getId(), user.getAccessToken(),
				                        item.getCommodityId(), item.getPlatform(), item.getIsMerchants());
			}
		}
	}

	/**
	 * Requests share parameters for the tapped row, and the response continues in onApiResult
	 * under GET_SHARE_PARAMS.
	 */
	private void processShareEvent() {
		EventUtil.addEvent(activity, "home_click_share");
		MainDataBean item = dataList.get(clickPosition);
		this.user = App.getUser(activity);
		if (!App.isUserLogin(activity)) {
			Bundle b = new Bundle();
			b.putBoolean("isCheck", true);
			IntentUtil.getInstance().jumpDetail(activity, LoginActivity.class, b, false);
		} else {
			if (item == null || this.user == null) {
				return;
			}
			// Both the product id and the platform are needed by the share-params request, so the
			// user gets a toast and no request is sent when either is missing.
			if (item.getCommodityId() == null || item.getPlatform() == null) {
				Toast.makeText(activity, "参数不完整，无法分享", Toast.LENGTH_SHORT).show();
				return;
			}
			// The progress dialog stays up until a later step dismisses it: no parameters, no
			// details, a closing activity, or the product image loading or failing.
			Progress.show(activity, "请稍候");
			HttpApi.getShareParams(callback, user.getId(), user.getAccessToken(),
			                       item.getCommodityId(), item.getPlatform(), item.getIsMerchants(),
			                       0);
		}
	}

	/**
	 * Turns every HttpApi reply into an onApiResult call: only results that BaseApi accepts count
	 * as success, a rejected body is still passed on for the alert, and transport failures pass a
	 * null body.
	 */
	class StateCallback implements BaseApi.ApiCallback {

		@Override
		public void onFailure(ApiEnum apiEnum, String errorMsg, int requestCode) {
			onApiResult(false, apiEnum, null, requestCode);
		}

		@Override
		public void onSuccess(ApiEnum apiEnum, Object data, int requestCode) {
			if (BaseApi.isSuccessResult(data)) {
				ReturnBean bean = (ReturnBean) data;
				onApiResult(true, apiEnum, bean, requestCode);
			} else if (data != null) {
				ReturnBean bean = (ReturnBean) data;
				onApiResult(false, apiEnum, bean, requestCode);
			} else {
				onApiResult(false, apiEnum, null, requestCode);
			}
		}
	}

	/**
	 * 处理接口返回数据
	 * @param requestSucceed 请求是否成功
	 * @param apiEnum        接口名称
	 * @param data           返回的数据
	 * @param requestCode    传递的请求code
	 */
	public void onApiResult(boolean requestSucceed, ApiEnum apiEnum, ReturnBean<?>
			data, int requestCode) {
		// Only success results move the favourite and share flows forward; any failure just shows
		// the API alert.
		if (requestSucceed) {
			switch (apiEnum) {
				case ADD_FAVORITE_GOOD:
					// Marks the row in memory and redraws only that row, so the list doesn't have
					// to reload from the server.
					dataList.get(clickPosition).setFavorite(true);
					refreshPosition();
					break;
				case DELETE_FAVORITE_GOOD:
					dataList.get(clickPosition).setFavorite(false);
					refreshPosition();
					break;
				case GET_GOODS_DETAIL:
					// Reached only when share params had no small images; the detail bean then
					// feeds the card instead of the list row.
					MainDataBean dataBean = (MainDataBean) data.getData();
					if (dataBean == null) {
						Progress.dismiss(activity);
						return;
					}
					initShareView(dataBean);
					break;
				case GET_SHARE_PARAMS:
					// Only the first parameter set is used; a null or empty list ends the wait
					// with an error message.
					List<ShareParamBean> params = (List<ShareParamBean>) data.getData();
					if (params == null || params.size() == 0) {
						Progress.dismiss(activity, false, "获取分享参数失败");
						return;
					}
					shareParamBean = params.get(0);
					shortUrl = shareParamBean.getShortUrl();
					shareContent = shareParamBean.getContent();
					String[] imgs = shareParamBean.getSmallImages();
					MainDataBean dataBeanItem = dataList.get(clickPosition);
					if (imgs != null) {
						for (int i = 0; i < imgs.length; i++) {
							// Appends a size suffix to every image URL in place, so "a.jpg"
							// becomes "a.jpg_500x500.jpg"; the changed array is then stored on the
							// row.
							imgs[i] = imgs[i] + "_500x500.jpg";
						}
						dataBeanItem.setDetailsImage(imgs);
						initShareView(dataBeanItem);
					} else {
						// Without small images, product details are fetched, and the chain resumes
						// under GET_GOODS_DETAIL.
						HttpApi.getGoodsDetail(callback, dataBeanItem.getCommodityId(),
						                       dataBeanItem.getPlatform(), dataBeanItem.getIsMerchants());
					}
					break;
			}
		} else {
			App.showApiAlert(activity, data, "网络异常");
			switch (apiEnum) {
				case GET_SHARE_PARAMS:
					break;
			}
		}
	}

	private void initShareView(final MainDataBean mainDataBean) {
		// A closing activity can't host the share dialog, so the flow stops and only the progress
		// dialog is dismissed.
		if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
			Progress.dismiss(activity);
			return;
		}
		// Built fresh for each share with no parent, so the card exists only inside the dialog.
		final View view = activity.getLayoutInflater().inflate(R.layout.detail_share_layout, null);
		shareLayout = (ScrollView) view.findViewById(R.id.share_layout);
		final ImageView shareImage = (ImageView) view.findViewById(R.id.detail_share_image);
		TextView itemTitle = (TextView) view.findViewById(R.id.detail_share_title);
		TextView itemYuanJia = (TextView) view.findViewById(R.id.detail_share_yuan_jia);
		TextView itemQuanZhi = (TextView) view.findViewById(R.id.detail_share_quan_zhi);
		TextView itemQuanHouJia = (TextView) view.findViewById(R.id.detail_share_quan_hou_jia);
		ImageView detailShareQrImage = (ImageView) view.findViewById(R.id.detail_share_qr_image);
		int couponAmount = (int) mainDataBean.getCouponAmount();
		String discountPrice = StringUtil.getFormatPrice(mainDataBean.getDiscountPrice());
		String originalPrice = StringUtil.getFormatPrice(mainDataBean.getOriginalPrice());
		StringUtil.setImageTextView(activity, itemTitle, mainDataBean.getCommodityTitle(),
		                            getTypeImageId(mainDataBean.getSonPlatform()));
		itemYuanJia.setText("¥" + originalPrice);
		itemQuanZhi.setText(couponAmount + "元");
		itemQuanHouJia.setText("" + discountPrice);
		int layout_size = (int) activity.getResources().getDimension(R.dimen.x100);

		// 没有小程序码时用短链接生成二维码，否则加载小程序码
		if (StringUtil.isEmpty(shareParamBean.getWeappQrcodeUrl())) {
			// Falls back to a QR code made from the short link, sized to the square dimension
			// measured above.
			Drawable mDrawable = QRCodeUtil.createImage(shortUrl, layout_size, layout_size, null);
			detailShareQrImage.setImageDrawable(mDrawable);
			dialogShare.addShareView(view);
			showImage(mainDataBean, shareImage);
		} else {
			// The dialog waits for the mini-program code to load, so the card is never shown
			// without its code.
			ImageUtil.showImage(activity, shareParamBean.getWeappQrcodeUrl(), detailShareQrImage,
			                    new ImageUtil.OnLoadPictureListener() {

				                    @Override
				                    public void onLoadComplete() {
					                    dialogShare.addShareView(view);
						                showImage(mainDataBean, shareImage);
				                    }
			                    });
		}
	}

	/**
	 * Loads the full-size product bitmap with Glide, skipping the memory cache, and shows the
	 * share dialog only once the bitmap has arrived.
	 */
	private void showImage(final MainDataBean mainDataBean, final ImageView shareImage) {
		RequestOptions options = new RequestOptions().centerCrop().placeholder(R.color.grey_ccc)
				.error(R.color.grey_ccc).priority(Priority.HIGH)
				.diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true);

		// 绑定activity的生命周期，activity销毁时停止加载
		Glide.with(activity).asBitmap().load(mainDataBean.getImageUrl()).apply(options)
				.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

					@Override
					public void onResourceReady(Bitmap resource,
					                         Transition<? super Bitmap> transition) {
                        Progress.dismiss(activity);
						int screenWidth = ScreenUtil.getScreenWidth(activity);
						int imageHeight = resource.getHeight();
						int imageWidth = resource.getWidth();
						int height = imageHeight * screenWidth / imageWidth;
						// The product picture is forced into a square as wide as the screen.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
						shareImage.setLayoutParams(params);
						shareImage.setImageBitmap(resource);
						// Clears the dialog's earlier share before filling it with this product's
						// text.
						dialogShare.clearData();
						dialogShare.setShareContent(shareContent);
						// Capturing waits for window focus, because shareLayout has no size until
						// the dialog has laid it out, and generateImage uses that size for its
						// bitmap.
						dialogShare.setWindowFocusListener(new DialogDetailShare.OnWindowFocusListener() {

							@Override
							public void onWindowFocus() {
								setImage(mainDataBean);
							}
						});
						dialogShare.show();
					}

					@Override
					public void onLoadFailed(Drawable errorDrawable) {
						// No picture, no share card: the wait ends.
						Progress.dismiss(activity);
					}
				});
	}

	/**
	 * Saves the card as the main share image and gives the dialog a list with the product's main
	 * picture first, followed by any detail images, none selected at first.
	 */
	private void setImage(final MainDataBean mainDataBean) {
		mainImageFile = generateImage();
		dialogShare.setShareMainImage(mainImageFile);
		final String[] imageList = mainDataBean.getDetailImages();
		final ArrayList<ProductImageBean> imageBeans = new ArrayList<>();
		ProductImageBean imageBean = new ProductImageBean();
		imageBean.setChosen(false);
		imageBean.setUrl(mainDataBean.getImageUrl());
		imageBeans.add(imageBean);
		if (imageList != null && imageList.length > 0) {
			for (int i = 0; i < imageList.length; i++) {
				ProductImageBean imageBeanItem = new ProductImageBean();
				imageBeanItem.setChosen(false);
				imageBeanItem.setUrl(imageList[i]);
				imageBeans.add(imageBeanItem);
			}
		}
		dialogShare.setShareImageList(imageBeans);
	}

	/**
	 * Draws shareLayout on a white background into an RGB_565 bitmap of its current size and saves
	 * a copy under a random file name.
	 */
	private File generateImage() {
		shareLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		Bitmap viewBitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(),
		                                        Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(viewBitmap);
		shareLayout.draw(canvas);
		Bitmap resultBitmap = Bitmap.createBitmap(viewBitmap);
		return FileUtil.saveBitmap(resultBitmap, FileUtil.getRandomFileName());
	}

	private void refreshPosition() {
		// Turns the stored dataList index back into an adapter position by adding one when a
		// header is present.
		notifyItemChanged(mHeadView == null ? clickPosition : clickPosition + 1);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// In a grid, header and footer take the full row while each product takes one span.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

				@Override
				public int getSpanSize(int position) {
					int type = getItemViewType(position);
					if (type == TYPE_HEADER || type == TYPE_FOOTER) {
						return gridManager.getSpanCount();
					}
					return 1;

				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView itemImage, itemFavoriteBtn;
		private TextView itemTitle, itemQuanZhi, itemQuanHouJia, itemYuanJia, itemXiaoLiang,
				itemFenXiangZhuan, itemUnlock;

		/**
		 * Header and footer views go through this constructor too; they lack these ids, so the
		 * fields can be null, hence the check before striking through the original price.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			itemImage = (ImageView) itemView.findViewById(R.id.item_image);
			itemTitle = (TextView) itemView.findViewById(R.id.item_title);
			itemYuanJia = (TextView) itemView.findViewById(R.id.item_yuan_jia);
			itemXiaoLiang = (TextView) itemView.findViewById(R.id.item_xiao_liang);
			itemQuanHouJia = (TextView) itemView.findViewById(R.id.item_quan_hou_jia);
			itemQuanZhi = (TextView) itemView.findViewById(R.id.item_quan_zhi);
			itemFavoriteBtn = (ImageView) itemView.findViewById(R.id.item_favorite_btn);
			itemFenXiangZhuan = (TextView) itemView.findViewById(R.id.item_fen_xiang_zhuan);
			itemUnlock = (TextView) itemView.findViewById(R.id.item_unlock);
			if (itemYuanJia != null) {
				itemYuanJia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

	}

	public void setAdapterClickListener(OnAdapterClickListener listener) {
		selfDataItemClickListener = listener;
	}

	public interface OnAdapterClickListener {
		void onAdapterItemClick(MainDataBean bean);
	}

	/**
	 * Maps the sub-platform code to a title badge icon; codes 1, 2 and 4 have icons, and any other
	 * code yields 0.
	 */
	private int getTypeImageId(int type) {
		int id = 0;
		switch (type) {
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

	@Override
	public void onCopyText(String string_to_share) {
		App.copyText(shareContent, "已复制文案");
	}

	@Override
	public void onShareMoment(boolean imageAdded, ArrayList<ProductImageBean> imageBeanArrays, String string_to_share) {
		shareImageFileList(imageAdded, imageBeanArrays, string_to_share);
	}

	@Override
	public void onShareWechat(boolean imageAdded, ArrayList<ProductImageBean> imageBeanArrays, String string_to_share) {
		shareImageFileList(imageAdded, imageBeanArrays, string_to_share);
	}

	@Override
	public void onShareQzone(boolean imageAdded, ArrayList<ProductImageBean> imageBeanArrays, String string_to_share) {
		shareImageFileList(imageAdded, imageBeanArrays, string_to_share);
	}

	@Override
	public void onShareQQ(boolean imageAdded, ArrayList<ProductImageBean> imageBeanArrays, String string_to_share) {
		shareImageFileList(imageAdded, imageBeanArrays, string_to_share);
	}

	/**
	 * Downloads the selected pictures on a new thread and then shares them on the main thread.
	 */
	@SuppressLint("CheckResult")
	private void shareImageFileList(final boolean imageAdded, final ArrayList<ProductImageBean> imageBeanArrayList, final String string_to_share) {
		Observable.create(new ObservableOnSubscribe<ArrayList<File>>() {
			@Override
			public void subscribe(ObservableEmitter<ArrayList<File>> e) {
				// With no image list, nothing is emitted, so shareImage is never called and the
				// dialog stays open.
				if (imageBeanArrayList == null || imageBeanArrayList.size() == 0) {
					return;
				}
				ArrayList<File> files = new ArrayList<>();
				for (ProductImageBean bean : imageBeanArrayList) {
					if (bean.isChosen()) {
						// Each download result is added as returned, in list order.
						File file = FileUtil.downloadPicture(bean.getUrl());
						files.add(file);
					}
				}
				e.onNext(files);
			}
		}).subscribeOn(Schedulers.newThread()).
				observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<File>>() {
			@Override
			public void accept(ArrayList<File> files) {
				shareImage(imageAdded, files, string_to_share);
			}
		});
	}

	/**
	 * Gathers the card file, when the user kept it, and the downloaded pictures into one
	 * multi-image send intent; with neither, a toast asks the user to pick an image.
	 */
	private void shareImage(boolean imageAdded, ArrayList<File> files, String string_to_share) {
		ArrayList<Uri> uriList = new ArrayList<>();
		if (imageAdded && mainImageFile != null) {
			uriList.add(Uri.fromFile(mainImageFile));
		}
		if (files != null && files.size() > 0) {
			for (File file : files) {
				uriList.add(Uri.fromFile(file));
			}
		}
		if (uriList.size() == 0) {
			Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// Puts the dialog's text on the clipboard before closing the dialog, so the user can paste
		// it into the target app.
		App.copyText(string_to_share, "已复制文案");
		dialogShare.dismiss();
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		// The same share text goes into the standard text extra and two app-specific extras, since
		// target apps read different keys.
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
		shareIntent.putExtra("sms_body", shareContent);
		shareIntent.putExtra("Kdescription", shareContent);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
		shareIntent.setType("image/jpeg");
		activity.startActivity(Intent.createChooser(shareIntent, "分享"));
	}

	/**
	 * Renders shareLayout as generateImage does, but sends the bitmap straight to the chosen
	 * platform through Umeng, which reports the outcome to shareListener.
	 */
	private void shareImage(SHARE_MEDIA media) {
		shareLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		Bitmap viewBitmap = Bitmap.createBitmap(shareLayout.getWidth(), shareLayout.getHeight(),
		                                        Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(viewBitmap);
		shareLayout.draw(canvas);
		Bitmap resultBitmap = Bitmap.createBitmap(viewBitmap);
		UMImage mUMImage = new UMImage(activity, resultBitmap);
		new ShareAction(activity).withMedia(mUMImage).setPlatform(media).setCallback(shareListener)
                .share();
		if (viewBitmap != null && !viewBitmap.isRecycled()) {
			viewBitmap.recycle();
			viewBitmap = null;
		}
	}

	/**
	 * Reports Umeng share outcomes to the user as toasts, and a failure toast includes the error
	 * message.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		/**
		 * 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_LONG).show();
		}

		/**
		 * 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(activity, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		/**
		 * 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享取消", Toast.LENGTH_LONG).show();
		}
	};
}
