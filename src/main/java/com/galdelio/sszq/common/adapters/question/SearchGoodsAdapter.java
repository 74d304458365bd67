/*
 * Builds ListView rows for goods price entries. Each row shows a numbered line with name and spec,
 * an icon for whether the row is answered, and the last four characters of its SKU code. Rows
 * follow the convertView pattern: the holder made on first inflation is kept in the view's tag and
 * reused on recycling. Backgrounds alternate by index. When a descriptor is present, it is
 * appended on a second line in red. A row with neither a descriptor nor a name shows a gray prompt
 * string instead.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.PriceRow;

import java.text.MessageFormat;
import java.util.List;

/**
 * 搜索商品的Adapter
 */

public class SearchGoodsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PriceRow> rowList;

    public SearchGoodsAdapter(Context context, List<PriceRow> rowList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rowList = rowList;
    }

    @Override
    public int getCount() {
        return rowList != null ? rowList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list gives null, but an index past the end of a non-null list still throws.
        return rowList != null ? rowList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PriceRow row = rowList.get(i);
        ViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means layout params declared on the layout's root are
            // not applied.
            view = inflater.inflate(R.layout.item_search_goods, null);
            holder = new ViewHolder();
            holder.tvGoodsInfo = view.findViewById(R.id.tvGoodsInfo);
            holder.ivIsCommit = view.findViewById(R.id.ivIsCommit);
            holder.tvLastCode = view.findViewById(R.id.tvLastCode);
            view.setTag(holder);
        } else {
            // A recycled view already carries its holder in the tag, so findViewById runs once per
            // inflated row.
            holder = (ViewHolder) view.getTag();
        }

        // Even indexes are light gray and odd ones white, so the first row (i = 0) is gray.
        if (i % 2 == 0) {
            view.setBackgroundResource(R.color.bg_light_gray);
        } else {
            view.setBackgroundResource(android.R.color.white);
        }

        // The icon is set on every call so that a recycled view never keeps the previous row's
        // state.
        if (row.isAnswer()) {
            holder.ivIsCommit.setBackgroundResource(R.drawable.ic_table_cb_1);
        } else {
            holder.ivIsCommit.setBackgroundResource(R.drawable.ic_table_cb_0);
        }

        String goodsInfo = row.getGoods_name();
        String descriptor = row.getDescriptor();
        StringBuilder sb = new StringBuilder();
        // The numbering is 1-based: position 0 shows "1.".
        sb.append(i + 1);
        sb.append(".");

        if (!TextUtils.isEmpty(descriptor)) {
            if (!TextUtils.isEmpty(goodsInfo)) {
                sb.append(goodsInfo);
            }
            if (!TextUtils.isEmpty(row.getGoods_spec())) {
                sb.append("  ");
                sb.append(row.getGoods_spec());
            }
            sb.append("\n");
            sb.append(row.getDescriptor());
            SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
            // The descriptor was appended last, so lastIndexOf finds that copy even if the same
            // text also occurs in the name. For example, "3.Milk  1L\nnew" with descriptor "new"
            // gives index 11, and characters 11 to 14 turn red.
            int index = sb.toString().lastIndexOf(row.getDescriptor());
            style.setSpan(new ForegroundColorSpan(Color.RED), index, index
                    + row.getDescriptor().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.tvGoodsInfo.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.tvGoodsInfo.setText(style);
        } else if (TextUtils.isEmpty(goodsInfo)) {
            // This branch runs only when both the descriptor and the name are empty. The prompt is
            // drawn gray, and the other branches restore black.
            sb.append(context.getString(R.string.pls_finish_goods));
            holder.tvGoodsInfo.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
            holder.tvGoodsInfo.setText(sb.toString());
        } else {
            if (!TextUtils.isEmpty(goodsInfo)) {
                sb.append(goodsInfo);
            }
            if (!TextUtils.isEmpty(row.getGoods_spec())) {
                sb.append("  ");
                sb.append(row.getGoods_spec());
            }
            // The text colour is set in every branch because a recycled view may still
            // carry the gray from a prompt row.
            holder.tvGoodsInfo.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.tvGoodsInfo.setText(sb.toString());
        }
        //最后四位条码
        sb.setLength(0);
        // The code is left blank for new items, for a missing SKU, or for a SKU shorter than four
        // characters. Otherwise "6901234567890" shows as "(7890)".
        if (row.is_new() || TextUtils.isEmpty(row.getSku_code()) || row.getSku_code().length() < 4) {
            holder.tvLastCode.setText("");
        } else {
            String lastFourCode = row.getSku_code().substring(row.getSku_code().length() - 4);
            holder.tvLastCode.setText(MessageFormat.format("({0})", lastFourCode));
        }

        return view;
    }

    private class ViewHolder {
        TextView tvGoodsInfo, tvLastCode;
        ImageView ivIsCommit;
    }
}
