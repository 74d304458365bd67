/*
 * Feeds an AdapterView one row per ItemData, showing its name and its count. getCount and getItem
 * treat a null list as empty, and getView is only asked for positions below that count. Each row
 * is inflated once and then reused, with a ViewHolder kept in the row's tag so reuse skips the
 * findViewById lookups.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;

import java.util.List;

/**
 * 表格行分类列表适配器
 * Each row shows a class name and the number of table rows in it.
 */
public class TableClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept as passed in, not copied, and read on every call, so later changes to the caller's list
     * show in rows drawn after them.
     */
    private List<ItemData> itemDataList;

    public TableClassAdapter(Context context, List<ItemData> itemDataList) {
        this.context = context;
        this.itemDataList = itemDataList;
    }

    @Override
    public int getCount() {
        return itemDataList != null ? itemDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemDataList != null ? itemDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ItemData itemData = itemDataList.get(position);
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the returned row itself; parent
            // is still passed so the row's layout params resolve against it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_table_class, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            convertView.setTag(holder);
        } else {
            // A recycled row was built in the branch above, so its tag is the holder set there.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(itemData.getName());
        // String.valueOf is needed because TextView.setText(int) would look the count up as a
        // string resource id.
        holder.tvCount.setText(String.valueOf(itemData.getCount()));
        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvCount;
    }

    /**
     * 分类名称及该分类的行数
     */
    public static class ItemData {
        private String name;
        private int count;

        public ItemData() {
        }

        public ItemData(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
