/*
 * Shows a task list in a RecyclerView with two row layouts: an attendance row that only the first
 * item can use, and a general row with a version label and an icon picked from the title.
 * getItemViewType decides the layout, onCreateViewHolder inflates it and attaches the click
 * handler, and onBindViewHolder casts the holder back by the same type to fill it. The click
 * listener is read only when holders are created, so setOnItemClickListener has to be called
 * before the list first lays out for rows to respond.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.entities.Task;

import java.text.MessageFormat;
import java.util.List;

public class MNTaskAdapter extends RecyclerView.Adapter {

    private List<Task> taskList;
    private OnItemClickListener onItemClickListener;
    private Context context;

    /**
     * View type values returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int ATTENDANCE = 0;
    public static final int OTHER = 1;


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public MNTaskAdapter(List<Task> taskList, Context context) {
        this.taskList = taskList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ATTENDANCE:
                itemView = inflater.inflate(R.layout.item_task_attendance, parent, false);
                ViewHolderAttendance viewHolderAttendance = new ViewHolderAttendance(itemView);
                if (onItemClickListener != null) {
                    // getLayoutPosition is read at click time, so the reported position follows
                    // the row's current place rather than the one it had when the holder was made.
                    viewHolderAttendance.itemView.setOnClickListener(view -> onItemClickListener.onClick(viewHolderAttendance.getLayoutPosition()));
                }
                return viewHolderAttendance;
            case OTHER:
                itemView = inflater.inflate(R.layout.item_mn_task, parent, false);
                ViewHolder viewHolder = new ViewHolder(itemView);
                if (onItemClickListener != null)
                    viewHolder.itemView.setOnClickListener(e -> onItemClickListener.onClick(viewHolder.getLayoutPosition()));
                return viewHolder;

        }
        // Reached only for a view type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // 第一项为考勤任务时使用考勤样式
        if (position == 0)
            if (taskList.get(position).getTitle().contains("考勤"))
                return ATTENDANCE;
        return OTHER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Task task = taskList.get(position);
        // Switching on the holder's own type keeps the cast consistent with the layout inflated
        // for it.
        switch (holder.getItemViewType()) {
            case ATTENDANCE:
                ViewHolderAttendance viewHolderAttendance = (ViewHolderAttendance) holder;
                viewHolderAttendance.tvAttendanceTask.setText(task.getTitle());
                break;
            // 其他项的刷新
            case OTHER:
                ViewHolder mViewHolder = (ViewHolder) holder;
                // The version gets a "v " prefix through MessageFormat; e.g. a version of 3 shows
                // as "v 3".
                mViewHolder.tvVersion.setText(MessageFormat.format("v {0}", task.getRecent_task_publish_version()));
                mViewHolder.tvName.setText(task.getTitle());
                // Icons are chosen by the first title substring that matches, in this order, so a
                // title containing both the first and the sixth keyword gets the first icon;
                // titles matching none get the fallback icon.
                if (task.getTitle().contains("现代")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_modern);
                } else if (task.getTitle().contains("传统")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_tadition);
                } else if (task.getTitle().contains("MA")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_ma);
                } else if (task.getTitle().contains("20店")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_20);
                } else if (task.getTitle().contains("CNY")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_special);
                } else if (task.getTitle().contains("促销")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_sales_promotion);
                } else if (task.getTitle().contains("反馈")) {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_feedback);
                } else {
                    mViewHolder.ivIcon.setBackgroundResource(R.drawable.ic_task_other);
                }

        }
    }

    @Override
    public int getItemCount() {
        return taskList != null ? taskList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvVersion, tvName;
        ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVersion = itemView.findViewById(R.id.tvVersion);
            tvName = itemView.findViewById(R.id.tvName);
            ivIcon=itemView.findViewById(R.id.ivIcon);
        }
    }

    private class ViewHolderAttendance extends RecyclerView.ViewHolder {
        TextView tvAttendanceTask;

        public ViewHolderAttendance(View headerView) {
            super(headerView);
            tvAttendanceTask = headerView.findViewById(R.id.tvAttendanceTask);
        }
    }
}
