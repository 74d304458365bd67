/*
 * Shows one line of text per string, inflating item_simple_text and keeping its TextView as the
 * row tag for reuse.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

import java.util.List;

/**
 * 单行文字列表适配器
 * The caller's list is held by reference; refill it and call notifyDataSetChanged.
 */
public class SimpleTextAdapter extends BaseAdapter {
    private Context context;
    private List<String> textList;

    public SimpleTextAdapter(Context context, List<String> textList) {
        this.context = context;
        this.textList = textList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return textList != null ? textList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return textList != null ? textList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvText;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_text, parent, false);
            tvText = (TextView) convertView.findViewById(R.id.tvText);
            convertView.setTag(tvText);
        } else {
            tvText = (TextView) convertView.getTag();
        }
        // Positions come from getCount, so the list is non-null and the index in range when this
        // runs.
        tvText.setText(textList.get(position));
        return convertView;
    }
}
