/*
 * Lists order rows for confirmation in a RecyclerView, each with name, spec, unit price, subtotal
 * and count, and can append one footer view as the last item. The footer is tracked only by
 * mFooterView: getItemCount adds one for it and getItemViewType marks the last position as the
 * footer, so row positions equal list indexes. Taps on a row's count are reported to an
 * OnItemClickListener with the row's position.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.OrderRow;

import java.text.MessageFormat;
import java.util.List;

public class OrderConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    public static final int TYPE_NORMAL = 2;  //说明是不带有header和footer的
    private View mFooterView;
    private List<OrderRow> orderRowList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public OrderConfirmAdapter(Context context, List<OrderRow> orderRowList) {
        this.context = context;
        this.orderRowList = orderRowList;
    }

    public View getFooterView() {
        return mFooterView;
    }

    /**
     * The footer takes the new last position; with 3 rows it becomes position 3 of a count of 4,
     * and that insertion is announced to the RecyclerView.
     */
    public void setFooterView(View footerView) {
        mFooterView = footerView;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the caller's own view instead of inflating a row layout.
        if (mFooterView != null && viewType == TYPE_FOOTER) return new ViewHolder(mFooterView);
        View layout = LayoutInflater.from(context).inflate(R.layout.item_place_order_confirm, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer cells get nothing bound; only order rows are filled.
        if (getItemViewType(position) == TYPE_NORMAL) {
            final OrderRow row = orderRowList.get(position);
            final ViewHolder mHolder = (ViewHolder) holder;

            mHolder.tvName.setText(row.getGoods_name());
            mHolder.tvSpec.setText(row.getGoods_spec());
            mHolder.tvPrice.setText(context.getString(R.string.total_price, row.getPrice()));
            // Subtotal is unit price times count; price 4 and count 3 give 12, formatted with the
            // same total_price string.
            mHolder.tvSubtotal.setText(context.getString(R.string.total_price, row.getPrice() * row.getCount()));

            // Rows alternate white on even positions and light gray on odd ones.
            if (position % 2 == 0) {
                mHolder.rlParent.setBackgroundResource(android.R.color.white);
            } else {
                mHolder.rlParent.setBackgroundResource(R.color.bg_light_gray);
            }

            // Only the last order row, not the footer, shows its divider.
            if (position == orderRowList.size() - 1) {
                mHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                mHolder.dividerView.setVisibility(View.GONE);
            }

            mHolder.tvCount.setText(MessageFormat.format("{0}", row.getCount()));
            // The position is read when the tap happens, so it stays correct after the holder is
            // rebound.
            mHolder.tvCount.setOnClickListener(view -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(mHolder.itemView, mHolder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (orderRowList == null) {
            return 0;
        }
        if (mFooterView != null) {
            return orderRowList.size() + 1;
        } else {
            return orderRowList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mFooterView == null) {
            return TYPE_NORMAL;
        }
        // With a footer, only the last position is the footer; 3 rows give a count of 4, and
        // position 3 is TYPE_FOOTER.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvSpec;
        TextView tvPrice;
        TextView tvSubtotal;
        TextView tvCount;
        RelativeLayout rlParent;
        View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // For the footer view the widget lookups are skipped and the fields stay null; footer
            // cells are never bound.
            if (itemView == mFooterView) {
                return;
            }
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvSpec = (TextView) itemView.findViewById(R.id.tvSpec);
            tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
            tvSubtotal = (TextView) itemView.findViewById(R.id.tvSubtotal);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            rlParent = (RelativeLayout) itemView.findViewById(R.id.rlParent);
            dividerView = (View) itemView.findViewById(R.id.dividerView);
        }
    }

}
