/*
 * Lists scanned barcode strings, one row per code showing its number from 1 and the code text, and
 * reuses rows through a ViewHolder kept on the tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 扫码题已扫描的条码列表适配器
 * Rows are numbered from 1 in list order.
 */
public class CodeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> codeList;

    public CodeAdapter(Context context, ArrayList<String> codeList) {
        this.context = context;
        this.codeList = codeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return codeList != null ? codeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return codeList != null ? codeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_code, parent, false);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tvCode);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The number follows row position, not the code: position 0 shows "1." and position 4
        // shows "5.", so removing a code renumbers the rows below it.
        holder.tvNumber.setText(MessageFormat.format("{0}.", position + 1));
        holder.tvCode.setText(codeList.get(position));
        return convertView;
    }

    /**
     * Holds the number and code views so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView tvNumber;
        TextView tvCode;
    }
}
