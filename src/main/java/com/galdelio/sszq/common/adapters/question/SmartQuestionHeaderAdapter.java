/*
 * Shows the questionnaire's titles and highlights the one at currentPosition in black, with the
 * others in gray. The selection moves either on a tap, which first notifies the listener, or
 * through clickItem from outside. In both cases only the old and new positions are rebound.
 * currentPosition starts at 0, so the first title is highlighted initially.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.SmartQuestion;

import java.util.List;

/**
 * 智能问卷标题列表的Adapter
 */

public class SmartQuestionHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SmartQuestion> titleList;
    /**
     * Index of the highlighted title. It starts at 0 and is changed only by a tap or by clickItem.
     */
    private int currentPosition;
    private OnItemClickListener onItemClickListener;

    public SmartQuestionHeaderAdapter(Context context, List<SmartQuestion> titles) {
        this.context = context;
        this.titleList = titles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final HeaderViewHolder holder = new HeaderViewHolder(inflater.inflate(R.layout.item_smart_question_header, parent, false));
        // The listener is checked when a holder is created, so holders made before
        // setOnItemClickListener is called never respond to taps. Set it before the list is shown.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The listener is notified before the highlight moves, so during the callback
                // currentPosition still holds the previous title.
                onItemClickListener.onClick(holder.itemView, holder.getLayoutPosition());
                int oldPosition = currentPosition;
                currentPosition = holder.getLayoutPosition();
                // Both the old and new positions are refreshed so that the old title turns gray
                // and the new one black. Tapping the current title just rebinds it.
                notifyItemChanged(oldPosition);
                notifyItemChanged(currentPosition);
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder mHolder = (HeaderViewHolder) holder;
        mHolder.tvTitle.setText(titleList.get(position).getTitle());
        if (currentPosition == position) {
            mHolder.tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        } else {
            mHolder.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
        }
    }

    @Override
    public int getItemCount() {
        return titleList != null ? titleList.size() : 0;
    }

    /**
     * 对外提供的点击方法，切换标题
     *
     * @param position 索引
     */
    public void clickItem(int position) {
        // This performs the same highlight move as a tap without calling the listener, which lets
        // the caller sync the selection from elsewhere.
        int oldPosition = currentPosition;
        currentPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(currentPosition);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
