/*
 * Shows role names as a row of selectable tabs, marking the selected one with a visible cursor and
 * black text and the rest in gray. Clicking a tab reports it to the listener, then moves the
 * selection and rebinds the old and new tabs. The listener is attached only when holders are
 * created, so it must be set before layout; without it, clicks neither notify anyone nor change
 * the selection.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.mengniu.R;

import java.util.List;

public class RankingRoleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> roleList;
    private OnItemClickListener onItemClickListener;

    private Context context;
    /**
     * Index of the selected tab; it starts at the first role.
     */
    private int currentPosition = 0;

    public RankingRoleAdapter(Context mContext, List<String> rolesList) {
        this.context = mContext;
        this.roleList = rolesList;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View headerView;
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.item_ranking_role_header, parent, false);
        HeaderViewHolder headerViewHolder = new HeaderViewHolder(headerView);
        if (onItemClickListener != null) {
            headerViewHolder.itemView.setOnClickListener(view -> {
                // The listener is called before the selection changes, so during the callback
                // currentPosition still holds the previous tab.
                onItemClickListener.onClick(headerViewHolder.itemView, headerViewHolder.getLayoutPosition());
                int oldPos = currentPosition;
                currentPosition = headerViewHolder.getLayoutPosition();
                // Rebinding both positions redraws only the two affected tabs; tapping the already
                // selected tab notifies the same position twice with no visible change.
                this.notifyItemChanged(oldPos);
                this.notifyItemChanged(currentPosition);
            });
        }
        return headerViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder mHolder = (HeaderViewHolder) holder;
        mHolder.tvRole.setText(roleList.get(position));
        // Every bind sets both cursor visibility and text color, so a recycled holder never keeps
        // another tab's highlight.
        if (currentPosition == position) {
            mHolder.vCursor.setVisibility(View.VISIBLE);
            mHolder.tvRole.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        } else {
            mHolder.vCursor.setVisibility(View.INVISIBLE);
            mHolder.tvRole.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
        }
    }

    @Override
    public int getItemCount() {
        return roleList != null ? roleList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvRole;
        View vCursor;

        HeaderViewHolder(View headerView) {
            super(headerView);
            tvRole = headerView.findViewById(R.id.tvRole);
            vCursor = headerView.findViewById(R.id.vCursor);
        }
    }
}
