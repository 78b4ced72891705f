/*
 * A RecyclerView adapter that lists WechatUserBean avatars and nicknames, with an optional header
 * at position 0 and an optional footer as the last row. getItemCount and getItemViewType both
 * branch on which of the two extra views is set. getRelalPosition shifts only by the header,
 * because the footer comes after all data rows. Once set, the footer cannot be replaced. A tap on
 * an item reports its data index and bean to the listener. Under a GridLayoutManager the header
 * and the footer each span a full row.
 */
package com.misanix.xiamen.findcouponsnet.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.xiamen.findcouponsnet.R;
import com.misanix.xiamen.findcouponsnet.bean.WechatUserBean;
import com.misanix.xiamen.findcouponsnet.utils.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WechatUserAdapter extends RecyclerView.Adapter<WechatUserAdapter.ViewHolder> {
    private OnWechatUserItemClickListener selfDataItemClickListener;
    private View mHeadView = null;
    private View mFooterView = null;
    /**
     * Here items are 0 and the header is 1, so type values are specific to this adapter.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Starts empty, but refreshData can replace it with null, which getItemCount counts as no
     * data.
     */
    private ArrayList<WechatUserBean> dataList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public WechatUserAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void refreshData(final ArrayList<WechatUserBean> mData) {
        this.dataList = mData;
        notifyDataSetChanged();
    }

    public void setHeadView(View headView) {
        // A later call replaces the header view and still reports an insertion at position 0.
        mHeadView = headView;
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView) {
        // Later calls are ignored, so the first footer stays for the adapter's lifetime.
        if (null != mFooterView) {
            return;
        }
        mFooterView = footerView;
        // The field is already set here, so getItemCount() already counts the footer, which is
        // the last row.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // With a header, a footer and 5 users this gives 7 rows. With both extra views and an
        // empty list it gives 2.
        if (null == mHeadView) {
            if (null == mFooterView) {
                return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
            } else {
                return dataList != null && dataList.size() > 0 ? (1 + dataList.size()) : 1;
            }
        } else {
            if (null == mFooterView) {
                return dataList != null && dataList.size() > 0 ? (1 + dataList.size()) : 1;
            } else {
                return dataList != null && dataList.size() > 0 ? (2 + dataList.size()) : 2;
            }
        }
    }

    /**
     * 区分布局
     */
    @Override
    public int getItemViewType(int position) {
        // The header is checked first. With both extra views and no data, position 0 is the header
        // and position 1 the footer. With only a footer and no data, position 0 is the footer.
        if (null != mHeadView) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (null != mFooterView) {
                if (position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (null != mFooterView) {
                if (position == getItemCount() - 1) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            } else {
                return TYPE_ITEM;
            }
        }
    }

    /**
     * 获取正常布局的position
     */
    public int getRelalPosition(RecyclerView.ViewHolder viewHolder) {
        final int position = viewHolder.getLayoutPosition();
        // With a header and 5 users, layout positions 1 to 5 map to data indexes 0 to 4. The
        // footer at position 6 never reaches here, because it is not bound.
        return mHeadView == null ? position : position - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the given views. Their avatar and name fields are unused
        // because those rows skip binding.
        if(null!=mHeadView && viewType==TYPE_HEADER){
            return new ViewHolder(mHeadView);
        }

        if(null!=mFooterView && viewType==TYPE_FOOTER){
            return new ViewHolder(mFooterView);
        }

        View view = mInflater.inflate
                (R.layout.adapter_wechat_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if(getItemViewType(position)==TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER){
            return ;
        }

        // Taken from the layout position and captured by the click listener, so a tap reports the
        // index from the latest bind.
        final int pos = getRelalPosition(holder);

        final WechatUserBean bean = dataList.get(pos);

        // This call passes no default image resource, only the URL and target view.
        ImageUtil.showImageWithoutTransition(mContext,
                bean.getProfilePhoto(),holder.wechatUserImage);

        holder.wechatUserName.setText(bean.getNickName());

        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selfDataItemClickListener != null) {
                    selfDataItemClickListener.onWehcatUserItemClick(pos, bean);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * A circular image view from the de.hdodenhof circleimageview library.
         */
        private CircleImageView wechatUserImage;
        private TextView wechatUserName;

        public ViewHolder(View itemView) {
            super(itemView);
            wechatUserImage = (CircleImageView)itemView.findViewById(R.id.wechat_user_image);
            wechatUserName = (TextView)itemView.findViewById(R.id.wechat_user_name);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header and the footer take the full span count, and each user takes one
                    // cell.
                    return (getItemViewType(position) == TYPE_HEADER || getItemViewType(position) == TYPE_FOOTER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setAdapterClickListener(OnWechatUserItemClickListener selfDataItemClickListener) {
        // A null listener makes taps do nothing.
        this.selfDataItemClickListener = selfDataItemClickListener;
    }

    //添加点击事件接口
    public interface OnWechatUserItemClickListener {
        void onWehcatUserItemClick(int pos, WechatUserBean data);
    }
}
