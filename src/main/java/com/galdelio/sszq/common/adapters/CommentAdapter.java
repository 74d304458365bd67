/*
 * Lists task comments from a list held by reference. Each row is inflated from item_comment and
 * filled with the nickname and content of the comment at that position.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Comment;

import java.util.List;

/**
 * 任务评论列表适配器
 * Each row shows the commenter's nickname and the comment text.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> comments;

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetched before the recycle check; positions come from getCount, so the list is non-null
        // here.
        Comment comment = comments.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, so a recycled row keeps nothing from the comment it
        // last showed.
        holder.tvNickname.setText(comment.getUser_nickname());
        holder.tvContent.setText(comment.getContent());
        return convertView;
    }

    /**
     * Caches the two text views on the row's tag.
     */
    private class ViewHolder {
        TextView tvNickname;
        TextView tvContent;
    }
}
