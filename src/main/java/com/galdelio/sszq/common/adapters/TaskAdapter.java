/*
 * Binds Task entries to rows showing the title, a publisher logo, a type label, an optional
 * version line and a reward. getView inflates or reuses a row through a ViewHolder stored in the
 * tag, then sets the row's views for the current task. The logo falls back to a bundled default
 * image. The type label comes from the task's flag, or else from its online or offline type. The
 * reward is hidden for two specific application package names, or when a task has neither bonus
 * nor points.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.MessageFormat;
import java.util.List;

/**
 * Description:我的任务适配器
 */
public class TaskAdapter extends BaseAdapter {
    private List<Task> taskList;
    private Context context;

    public TaskAdapter(Context context, List<Task> taskList) {
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    public int getCount() {
        return null != taskList ? taskList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null != taskList ? taskList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Task task = taskList.get(position);
        ViewHolder holder = null;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_task, null);
            holder = new ViewHolder();
            holder.tvTaskName = (TextView) view.findViewById(R.id.tvTaskName);
            holder.tvTaskType = (TextView) view.findViewById(R.id.tvTaskType);
            holder.tvRewardAmount = (TextView) view.findViewById(R.id.tvRewardAmount);
            holder.tvRewardUnit = (TextView) view.findViewById(R.id.tvRewardUnit);
            holder.sdIcon = (SimpleDraweeView) view.findViewById(R.id.sdIcon);
            holder.tvTaskVersion = (TextView) view.findViewById(R.id.tvTaskVersion);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvTaskName.setText(task.getTitle());
        Uri uri;
        if (!TextUtils.isEmpty(task.getPublish_group_logo())) {
            uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(task.getPublish_group_logo()));
        } else {
            uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_default_company_img);
        }
        holder.sdIcon.setImageURI(uri);
        // A non-empty flag picks one of five labels. A flag outside the listed cases sets no text
        // here.
        if (!TextUtils.isEmpty(task.getFlag())) {
            switch (task.getFlag()){
                case "poi_survey":
                    holder.tvTaskType.setText(R.string.poi_survey);
                    break;
                case "find_poi":
                    holder.tvTaskType.setText(R.string.find_poi);
                    break;
                case "tally":
                    holder.tvTaskType.setText(R.string.tally);
                    break;
                case "price_survey":
                    holder.tvTaskType.setText(R.string.price_survey);
                    break;
                case "smart_survey":
                    holder.tvTaskType.setText(R.string.smart_survey);
                    break;
            }
        }else {
            // Without a flag, only the exact type "online" gets the online label. Any other value,
            // including null, is shown as offline.
            if ("online".equals(task.getType())) {  //"online"("在线")  "offline"("离线")
                holder.tvTaskType.setText(R.string.ua_online);
            } else {
                holder.tvTaskType.setText(R.string.ua_offline);
            }
        }


        // A version of 0 hides the line. Other values go through MessageFormat, which formats a
        // number with locale grouping, so 1234 appears as 1,234.
        if (task.getRecent_task_publish_version()!=0){

            holder.tvTaskVersion.setVisibility(View.VISIBLE);
            holder.tvTaskVersion.setText(MessageFormat.format("版本号：{0}", task.getRecent_task_publish_version()));
        }else {

            holder.tvTaskVersion.setVisibility(View.GONE);
        }

        // For these two package names the reward views are always hidden, whatever the task
        // carries.
        if ("com.galdelio.mengniu".equals(SSZQBaseApplication.currentPackage) || SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")) {   //针对特定包名隐藏金额
            holder.tvRewardAmount.setVisibility(View.INVISIBLE);
            holder.tvRewardUnit.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is restored first, because an earlier bind of this reused row may have
            // hidden the reward.
            holder.tvRewardAmount.setVisibility(View.VISIBLE);
            holder.tvRewardUnit.setVisibility(View.VISIBLE);
            // Bonus wins over points. A per bonus above 0 is shown in red with the bonus unit even
            // if points are set. Bonus 0 with points 10 shows the points in blue with the point
            // unit. When both are 0, the reward is hidden with INVISIBLE, so the row keeps its
            // layout.
            if (task.getPer_bonus() > 0.0) {
                holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.red));
                holder.tvRewardAmount.setText(NumberUtil.doubleTrans(task.getPer_bonus()));
                holder.tvRewardUnit.setText(context.getString(R.string.bonus_unit));
            } else if (task.getPer_points() > 0.0) {
                holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.blue));
                holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.blue));
                holder.tvRewardAmount.setText(NumberUtil.doubleTrans(task.getPer_points()));
                holder.tvRewardUnit.setText(context.getString(R.string.point_unit2));
            } else {    //无奖励，隐藏金额
                holder.tvRewardAmount.setVisibility(View.INVISIBLE);
                holder.tvRewardUnit.setVisibility(View.INVISIBLE);
            }
        }


        return view;
    }

    private class ViewHolder {
        TextView tvTaskName;
        TextView tvTaskType;
        TextView tvRewardAmount;
        TextView tvRewardUnit;
        TextView tvTaskVersion;
        SimpleDraweeView sdIcon;
    }
}
