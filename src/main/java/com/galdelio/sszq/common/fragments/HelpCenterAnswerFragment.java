package com.galdelio.sszq.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.QAndA;

/**
 * 帮助中心的回答页
 * Shown over the question list of HelpCenterActivity. The first item comes in the "qAndA"
 * argument; later items are handed over through setQAndA while the fragment is reused.
 */
public class HelpCenterAnswerFragment extends Fragment {
    private QAndA qAndA;
    private TextView tvQuestion;
    private TextView tvAnswer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null && qAndA == null) {
            qAndA = getArguments().getParcelable("qAndA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center_answer, container, false);
        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
        showQAndA();
        return view;
    }

    public void setQAndA(QAndA qAndA) {
        this.qAndA = qAndA;
        showQAndA();
    }

    /**
     * Writes the current item into the views once they exist; onCreateView calls it again.
     */
    private void showQAndA() {
        if (qAndA == null || tvQuestion == null) {
            return;
        }
        tvQuestion.setText(qAndA.getQuestion());
        tvAnswer.setText(qAndA.getAnswer());
    }
}
