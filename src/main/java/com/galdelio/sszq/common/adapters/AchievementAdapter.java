/*
 * Supplies achievement rows, each an icon and a name inflated from item_achievement. getView
 * reuses a recycled row's ViewHolder from its tag and picks the icon from the earned flag. The
 * list is held by reference, so callers change it and then notify the adapter.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Achievement;

import java.util.List;

/**
 * 成就列表适配器
 * An earned achievement shows its imgId1 picture, an unearned one its imgId0 picture.
 */
public class AchievementAdapter extends BaseAdapter {
    private Context context;
    private List<Achievement> achievementList;

    public AchievementAdapter(Context context, List<Achievement> achievementList) {
        this.context = context;
        this.achievementList = achievementList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return achievementList != null ? achievementList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return achievementList != null ? achievementList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read before the recycle check; positions stay below getCount, so a null list never
        // reaches this line.
        Achievement achievement = achievementList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_achievement, parent, false);
            holder = new ViewHolder();
            holder.ivAch = (ImageView) convertView.findViewById(R.id.ivAch);
            holder.tvAchName = (TextView) convertView.findViewById(R.id.tvAchName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the image, so a recycled row never keeps the previous achievement's
        // icon.
        if (achievement.isGet()) {
            holder.ivAch.setImageResource(achievement.getImgId1());
        } else {
            holder.ivAch.setImageResource(achievement.getImgId0());
        }
        holder.tvAchName.setText(achievement.getName());
        return convertView;
    }

    /**
     * Caches the two child views on the row's tag so reuse skips findViewById.
     */
    private class ViewHolder {
        ImageView ivAch;
        TextView tvAchName;
    }
}
