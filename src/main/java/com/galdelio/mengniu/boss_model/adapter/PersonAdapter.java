/*
 * Binds a list of users to item_search_person rows, with a section title above the first row. When
 * a key has been set through setKey, every match of that key in the nickname and the username is
 * coloured blue by StringUtil.changeKeyColor. Without a key, both are shown as plain text.
 */
package com.galdelio.mengniu.boss_model.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.entities.User;

import java.util.List;

public class PersonAdapter extends BaseAdapter {

    private Context context;
    private List<User> userList;

    /**
     * Null means no highlighting. A new key only shows up on rows that are bound after setKey is
     * called.
     */
    private String searchKey;

    public PersonAdapter(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
    }

    public void setKey(String key) {
        this.searchKey = key;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return userList != null ? userList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; callers must read the user list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = userList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_person, null);

            holder = new ViewHolder();
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvRole = (TextView) convertView.findViewById(R.id.tvRole);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUsername);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row may have been row 0 before.
        if (position == 0) {
            holder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }

        holder.tvRole.setText(user.getRoleByCN());
        if (user.getNickname() != null) {
            if (searchKey != null) {
                holder.tvNickName.setText(StringUtil.changeKeyColor(
                        user.getNickname(),
                        searchKey,
                        ContextCompat.getColor(context, R.color.blue)));
            } else {
                holder.tvNickName.setText(user.getNickname());
            }
        } else {
            // A null nickname shows a placeholder label and is never highlighted.
            holder.tvNickName.setText("暂无");
        }

        if (searchKey != null) {
            holder.tvUsername.setText(StringUtil.changeKeyColor(
                    user.getUsername(),
                    searchKey,
                    ContextCompat.getColor(context, R.color.blue)));
        } else {
            holder.tvUsername.setText(user.getUsername());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvNickName;
        TextView tvRole;
        TextView tvUsername;
        TextView tvTitle;
    }
}
