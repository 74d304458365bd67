/*
 * Feeds a keypad grid from a fixed array of twelve labels built once in the constructor, two of
 * them read from string resources. getView inflates item_place_order_keypad and keeps the key's
 * TextView itself as the row tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

/**
 * 下单数量键盘适配器
 * Twelve keys in four rows of three: 1-9, then hide (position 9), 0 (position 10) and confirm
 * (position 11). PlaceOrderKeypadPopupWindow handles positions 9 and 11 itself and appends the
 * label of every other key.
 */
public class PlaceOrderKeypadAdapter extends BaseAdapter {
    private Context context;
    private String[] strs;

    public PlaceOrderKeypadAdapter(Context context) {
        this.context = context;
        // Array order fixes each key's position, so moving an entry changes which position the
        // popup treats as hide or confirm.
        strs = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",
                context.getString(R.string.keypad_hide), "0", context.getString(R.string.keypad_confirm)};
    }

    /**
     * Returns the array itself, not a copy, so a caller writing into it changes the keys shown.
     */
    public String[] getStrs() {
        return strs;
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return strs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvKey;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_place_order_keypad, parent, false);
            tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            // The tag is the TextView itself rather than a holder, since each key has only one
            // view to update.
            convertView.setTag(tvKey);
        } else {
            tvKey = (TextView) convertView.getTag();
        }
        tvKey.setText(strs[position]);
        return convertView;
    }
}
