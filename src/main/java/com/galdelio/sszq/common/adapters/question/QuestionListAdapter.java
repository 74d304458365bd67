/*
 * Draws the question-number grid from a list held by reference. Each cell is a single TextView
 * kept as the row tag, filled with its number from 1 and a background chosen by the answered flag.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Question;

import java.util.List;

/**
 * 题号列表适配器
 * One cell per question, numbered from 1. Answered questions are drawn yellow, the rest white.
 */
public class QuestionListAdapter extends BaseAdapter {
    private Context context;
    private List<Question> questions;

    public QuestionListAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return questions != null ? questions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return questions != null ? questions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvNumber;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_list, parent, false);
            tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            convertView.setTag(tvNumber);
        } else {
            tvNumber = (TextView) convertView.getTag();
        }
        // Position 0 shows "1" and position 9 shows "10"; the number reflects list order, not any
        // id on the question.
        tvNumber.setText(String.valueOf(position + 1));
        // Both branches set a background, so a recycled cell does not keep the previous question's
        // color.
        if (questions.get(position).isAnswer()) {
            tvNumber.setBackgroundResource(R.drawable.radius_25dp_col_yellow);
        } else {
            tvNumber.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
        }
        return convertView;
    }
}
