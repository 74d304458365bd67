/*
 * Builds message-center rows from a list held by reference. Each row inflates item_message once
 * and caches its four views in a ViewHolder. Every bind then sets the unread dot, the title, the
 * content and the reformatted time.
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
import com.galdelio.sszq.common.entities.Message;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.util.List;

/**
 * 消息中心列表适配器
 * Unread messages carry a dot. create_time is shown as "yyyy.MM.dd HH:mm".
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<Message> msgList;

    public MessageAdapter(Context context, List<Message> msgList) {
        this.context = context;
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return msgList != null ? msgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return msgList != null ? msgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The list must be non-null here; getCount returns 0 for null, so no row is requested in
        // that case.
        Message message = msgList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.ivUnread = (ImageView) convertView.findViewById(R.id.ivUnread);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set both ways because rows are recycled.
        if (message.isReaded()) {
            holder.ivUnread.setVisibility(View.GONE);
        } else {
            holder.ivUnread.setVisibility(View.VISIBLE);
        }
        holder.tvTitle.setText(message.getTitle());
        holder.tvContent.setText(message.getContent());
        // The 'T' and 'Z' in the input pattern are quoted literals, so the Z is matched as text,
        // not read as a time zone; what an unmatched string yields is up to TimeUtil.
        holder.tvTime.setText(TimeUtil.convertDateStringFormat(message.getCreate_time(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy.MM.dd HH:mm"));
        return convertView;
    }

    /**
     * Caches the unread dot and the three text views for each row.
     */
    private class ViewHolder {
        ImageView ivUnread;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
    }
}
