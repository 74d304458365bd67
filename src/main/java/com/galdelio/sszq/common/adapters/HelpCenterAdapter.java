/*
 * Binds a list of QAndA entries to a list view, and shows each row as a one-based number followed
 * by the question text. Each row is inflated once and then reused through a ViewHolder kept in the
 * view's tag. getCount and getItem treat a null list as empty, but getView reads the list
 * directly.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.QAndA;

import java.text.MessageFormat;
import java.util.List;

public class HelpCenterAdapter extends BaseAdapter {
    private Context context;
    private List<QAndA> qAndAs;

    public HelpCenterAdapter(Context context, List<QAndA> qAndAs) {
        this.context = context;
        this.qAndAs = qAndAs;
    }

    @Override
    public int getCount() {
        return qAndAs != null ? qAndAs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return qAndAs != null ? qAndAs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QAndA qAndA = qAndAs.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the list does not apply the layout params
            // of the XML root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help_center, null);
            viewHolder = new ViewHolder();
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNum);
            viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tvQuestion);
            // The holder is stored in the tag so that a recycled row can skip the findViewById
            // lookups in the else branch.
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();
        // The display number is one-based: position 0 shows "1." and position 9 shows "10.".
        // MessageFormat uses the default locale's number format, so position 1233 may show as
        // "1,234.".
        viewHolder.tvNumber.setText(MessageFormat.format("{0}.", position + 1));
        viewHolder.tvQuestion.setText(qAndA.getQuestion());
        return convertView;
    }

    private class ViewHolder {
        TextView tvNumber;
        TextView tvQuestion;
    }
}
