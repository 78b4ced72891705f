/*
 * Lists reward entries in a RecyclerView, optionally wrapped by one header view at the top and one
 * footer view at the end. Positions shift by one when a header exists: getItemViewType picks
 * header, footer or item, and getRealPosition maps a row back to its index in the data list. Each
 * item shows its amount in yuan with a plus sign and its date, and a tap goes to the click
 * listener. Under a GridLayoutManager, the header and footer span the full row.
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
import com.misanix.xiamen.findcouponsnet.bean.TaskRewardBean;
import com.misanix.xiamen.findcouponsnet.utils.StringUtil;
import com.misanix.xiamen.findcouponsnet.utils.TimeUtil;

import java.util.List;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {

    private static final String TAG = "MainDataAdapter";
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_ITEM = 0;
    private View mHeadView = null;
    private View mFooterView = null;
    private Context context;
    private List<TaskRewardBean> dataList;
    private OnAdapterClickListener selfDataItemClickListener;

    public RewardAdapter(Context context) {
        this.context = context;
    }

    /**
     * The header goes at position 0 and shifts every data row down by one.
     */
    public void setHeadView(View headView) {
        mHeadView = headView;
        notifyItemInserted(0);
    }

    /**
     * Only the first footer is kept, and later calls are ignored. The footer is stored before
     * notifying, so getItemCount already includes it and the insertion is reported at the new last
     * position.
     */
    public void setFooterView(View footerView) {
        if (mFooterView != null) {
            return;
        }
        mFooterView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The list is kept by reference and every row is redrawn; a null list shows no data rows.
     */
    public void refreshData(List<TaskRewardBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is the number of data rows plus one for each extra view, and a null or empty
        // list counts as zero data rows. For example, a header and footer with three items give 5
        // positions, and with no items they give 2.
        if (mHeadView != null) {
            if (mFooterView != null) {
                return (dataList != null && dataList.size() > 0) ? dataList.size() + 2 : 2;
            } else {
                return (dataList != null && dataList.size() > 0) ? dataList.size() + 1 : 1;
            }
        } else {
            if (mFooterView != null) {
                return (dataList != null && dataList.size() > 0) ? dataList.size() + 1 : 1;
            } else {
                return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, a footer and three items, position 0 is the header, 4 is the footer, and
        // 1 to 3 are items.
        if (mHeadView != null) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (mFooterView != null) {
                return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
            }
            return TYPE_ITEM;
        } else {
            if (mFooterView != null) {
                return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
            }
            return TYPE_ITEM;
        }
    }

    /**
     * Takes the holder's layout position and subtracts one when a header exists, so in the example
     * above positions 1 to 3 map to data indexes 0 to 2.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeadView == null ? position : position - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the views given by the caller instead of inflating a
        // layout, and onBindViewHolder never binds data to them.
        if (mHeadView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(mHeadView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ViewHolder(mFooterView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_reward, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Header and footer rows carry no data, so nothing is set on them.
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            return;
        }
        final int pos = getRealPosition(holder);
        final TaskRewardBean bean = dataList.get(pos);
        if (bean == null) {
            return;
        }
        // The amount is divided by 100 before formatting; for example, 1234 is passed to
        // getFormatPrice as 12.34 and shown with a leading plus and a trailing 元.
        holder.itemTitle.setText("+" + StringUtil.getFormatPrice(bean.getAmount() * 1.0d / 100) + "元");
        holder.itemDate.setText(TimeUtil.getDateInYD(bean.getCreationTime()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selfDataItemClickListener != null) {
                    selfDataItemClickListener.onAdapterItemClick(pos, bean);
                }
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The span lookup is installed only when the layout manager is a GridLayoutManager, so the
        // manager must already be set on the RecyclerView when this adapter is attached.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                        return gridManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemTitle;
        private TextView itemDate;

        public ViewHolder(View view) {
            super(view);
            itemTitle = view.findViewById(R.id.item_title);
            itemDate = view.findViewById(R.id.item_date);
        }
    }

    public interface OnAdapterClickListener {
        void onAdapterItemClick(int position, TaskRewardBean bean);
    }

    public void setAdapterClickListener(OnAdapterClickListener listener) {
        selfDataItemClickListener = listener;
    }

    /**
     * Maps type codes 1, 2 and 4 to title icon resources and returns 0 for any other code.
     */
    private int getTypeImageId(int type) {
        switch (type) {
            case 1:
                return R.mipmap.icon_title_pin_duo_duo;
            case 2:
                return R.mipmap.icon_title_tao_bao;
            case 4:
                return R.mipmap.icon_title_tian_mao;
            default:
                return 0;
        }
    }
}
