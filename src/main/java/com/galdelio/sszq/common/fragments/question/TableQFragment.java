/*
 * Shows a table-type question as a tappable card with a count and a progress bar of answered rows
 * against total rows, and opens TableQuestionActivity to fill the table in. onCreateView binds the
 * views and hands off to initView, and initContent reads the two counts from the stored
 * TableContent and picks a hint message. When the table screen returns RESULT_OK, onActivityResult
 * reloads the answer flag, marks the question seen and redraws. The question, activityId,
 * isPreview and view fields it relies on are inherited from BaseQFragment.
 */
package com.galdelio.sszq.common.fragments.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.activities.TableQuestionActivity;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.TableContent;

import java.text.MessageFormat;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TableQFragment extends BaseQFragment {
    /**
     * Request code for the table screen; onActivityResult only handles results carrying this code.
     */
    public static final int TO_TABLE_ACTIVITY = 101;

    LinearLayout llForm;
    TextView tvCommitNumber;
    ProgressBar pbForm;
    TextView tvTableMsg;

    /**
     * The question is sent as its primary key, so the table screen works on the stored record
     * rather than on this in-memory object.
     */
    private void toTableQuestionActivity() {
        Intent intent = new Intent(getActivity(), TableQuestionActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("questionPrimaryKey", question.getId());
        intent.putExtra("isPreview", isPreview);
        startActivityForResult(intent, TO_TABLE_ACTIVITY);
    }

    /**
     * 返回 Fragment 依附的 Activity 被创建时调用
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 返回 Fragment 在被 Activity 创建后的初始化
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An already inflated view is reused, and the lookups below rebind the same widgets.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_question_table, container, false);
        }
        llForm = (LinearLayout) view.findViewById(R.id.llForm);
        llForm.setOnClickListener(v -> {
            // Only a question with status "redo" whose redo has not started is blocked and shows a
            // toast; any other status, or a started redo, opens the table. getStatus() must not
            // return null here.
            if (!(question.getStatus().equals("redo") && !question.isStartRedo())) {
                toTableQuestionActivity();
            } else {
                Toast.makeText(getContext(), getString(R.string.click_redo_button), Toast.LENGTH_SHORT).show();
            }
        });

        tvCommitNumber = (TextView) view.findViewById(R.id.tvCommitNumber);
        pbForm = (ProgressBar) view.findViewById(R.id.pbForm);
        tvTableMsg = (TextView) view.findViewById(R.id.tvTableMsg);
        initView(view);
        return view;
    }

    @Override
    public void startRedo() {
    }

    @Override
    public void initContent() {
        // Only the answerNumber and totalNumber columns are selected, so the other fields of
        // tableContent are left unset.
        TableContent tableContent = DataSupport.select("answerNumber", "totalNumber"). where("id=?", question.getTable_content().getId() + "").findLast(TableContent.class);
        int totalNumber = tableContent.getTotalNumber();
        int answerNumber;
        // Any status other than "none" shows the table as full, e.g. total 10 with 3 stored
        // answers still shows "10/10".
        if(!question.getStatus().equals("none")) {
            answerNumber = totalNumber;
        }
        else {
            answerNumber = tableContent.getAnswerNumber();
        }
        // For example 3 and 10 give "3/10"; MessageFormat groups large numbers by locale, so 1000
        // may show as "1,000".
        tvCommitNumber.setText(MessageFormat.format("{0}/{1}", answerNumber, totalNumber));
        // The maximum is set before the progress so that the progress is measured against the new
        // total.
        pbForm.setMax(totalNumber);
        pbForm.setProgress(answerNumber);

        // With seen true, 10/10 shows table_finish and 3/10 shows table_continue; an unseen
        // question, or one with 0 answers, shows click_into_form.
        if (question.isSeen() && answerNumber != 0) {
            if (answerNumber == totalNumber) {
                tvTableMsg.setText(R.string.table_finish);
            }
            else {
                tvTableMsg.setText(R.string.table_continue);
            }
        }
        else {
            tvTableMsg.setText(R.string.click_into_form);
        }

        isCommit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the isAnswer column is re-read, so the rest of the in-memory question keeps its
        // current values.
        if (requestCode == TO_TABLE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Question updateQuestion = DataSupport.select("isAnswer").where("id=?", question.getId() + "").findLast(Question.class);
            question.setAnswer(updateQuestion.isAnswer());
            question.setSeen(true);
            initContent();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // question can still be null at this point, and isCommit is skipped until it is set.
        if (question != null) {
            isCommit();
        }
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
    }
}
