/*
 * Lists the groups of a smart questionnaire. Each group shows its title and a status line built
 * from its unanswered count. The header and footer rules treat items in pairs: the first two
 * positions show a header, and a footer marks the last item, or the second-to-last when the count
 * is even. Views are recycled through a holder stored in the view's tag, and every visibility is
 * set on each call so that recycled views carry no stale state.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.SmartQuestion;

import java.util.List;

/**
 * 智能问卷中每个组的Adapter
 */

public class SmartQuestionGroupAdapter extends BaseAdapter {
    private Context context;
    private List<SmartQuestion> groupSQList;

    public SmartQuestionGroupAdapter(Context context, List<SmartQuestion> smartList) {
        this.context = context;
        this.groupSQList = smartList;
    }

    @Override
    public int getCount() {
        return groupSQList != null ? groupSQList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // An index past the end gives null instead of throwing.
        return groupSQList != null && groupSQList.size() > i ? groupSQList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        SmartQuestion sq = groupSQList.get(i);
        ViewHolder holder;
        if (v == null) {
            // With a null parent, layout params on the root of item_smart_question_group are
            // ignored.
            v = LayoutInflater.from(context).inflate(R.layout.item_smart_question_group, null);
            holder = new ViewHolder();
            holder.tvGroupTitle = v.findViewById(R.id.tvGroupTitle);
            holder.tvStatus = v.findViewById(R.id.tvStatus);
            holder.header = v.findViewById(R.id.header);
            holder.footer = v.findViewById(R.id.footer);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.tvGroupTitle.setText(sq.getTitle());
        // Only positions 0 and 1, the first pair, show the header.
        if (i == 0 || i == 1) {
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }

        // The last item shows the footer. For example, with 5 items it appears at i = 4.
        if (groupSQList.size() - i == 1) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }

        // For an even count, this replaces the choice made above, so only the second-to-last item
        // shows the footer. With 4 items it is visible at i = 2 and hidden at i = 3.
        if (groupSQList.size() % 2 == 0) {
            if (groupSQList.size() - i == 2) {
                holder.footer.setVisibility(View.VISIBLE);
            } else {
                holder.footer.setVisibility(View.GONE);
            }
        }

        setGroupStatus(sq.getUn_answer_count(), holder.tvStatus);

        return v;
    }

    /**
     * 设置组的状态
     *
     * @param unAnswerCount 未答的题数
     * @param tvStatus      显示组状态的控件
     */
    private void setGroupStatus(int unAnswerCount, TextView tvStatus) {
        SpannableStringBuilder style;
        // The red spans assume the formatted string puts the count at offset 3. For count 12,
        // characters 3 to 5 and the final two characters turn red.
        if (unAnswerCount > 0) {
            style = new SpannableStringBuilder(context.getString(R.string.sqs_of_page_un_complete_description, unAnswerCount));
            String countStr = String.valueOf(unAnswerCount);
            style.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + countStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.RED), style.length() - 2, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // The complete text colors character 3 and its final two characters green, with fixed
            // offsets that match that string.
            style = new SpannableStringBuilder(context.getString(R.string.sqs_of_page_complete_description));
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_green)), 3, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_green)), style.length() - 2, style.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tvStatus.setText(style);
    }

    private class ViewHolder {
        TextView tvGroupTitle, tvStatus;
        View header, footer;
    }
}
