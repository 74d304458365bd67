/*
 * Shows a free-text question in an EditText and writes what the user types back into the
 * question's string answer. onCreateView inflates the layout once, keeps reusing that view, finds
 * the field and then calls initView. initContent fills the field from the stored answer, attaches
 * a watcher and decides whether the field may be edited. startRedo, setCanAnswer and the watcher
 * all work on the same etAnswer, so they rely on onCreateView having set it first.
 */
package com.galdelio.sszq.common.fragments.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.sszq.common.R;

import java.text.MessageFormat;
import java.util.List;

public class BlankFragment extends BaseQFragment {

    EditText etAnswer;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the shared view field and reused when the fragment's view
        // is created again, so only the lookups below run on each call.
        if (view==null)
        {
            view = inflater.inflate(R.layout.fm_question_blank, container, false);
        }
        etAnswer = (EditText) view.findViewById(R.id.etStringAnswer);
        // In preview the field takes no focus unless the question's redo has already started.
        if (isPreview&&!question.isStartRedo())
        {
            etAnswer.setFocusable(false);
        }else {
            etAnswer.setFocusable(true);
        }
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void startRedo() {
        etAnswer.setEnabled(true);
        etAnswer.setFocusable(true);
        etAnswer.setFocusableInTouchMode(true);
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }

    @Override
    public void initContent() {
        // The border reflects whether an answer exists: black when there is text, gray when empty.
        if (!TextUtils.isEmpty(question.getString_answer()))
        {
            etAnswer.setText(MessageFormat.format("{0}",question.getString_answer()));
            etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
        }else
        {
            etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
        }
        etAnswer.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while the fragment is not marked visible to the user only leave the
                // text in the field and are never stored.
                if (isVisibleToUser) {
                    String strAnswer = etAnswer.getText().toString().trim();
                    if (!TextUtils.isEmpty(strAnswer)) {
                        etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
                    } else {
                        etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
                    }

                    String questionAnswer = question.getString_answer();
                    // Stores only a real change. Typed "abc" over a stored null gives an update;
                    // typed "" over a stored "abc" gives an update to ""; both empty gives none.
                    if (!TextUtils.isEmpty(strAnswer) && !strAnswer.equals(questionAnswer) || !TextUtils.isEmpty(questionAnswer) && !questionAnswer.equals(strAnswer)) {
                        isNeedUpdate = true;
                        question.setString_answer(strAnswer);
                        isCommit();
                    }
                }
            }
        });

        // Editable only for status "redo" or "none" outside preview, and for "redo" only after
        // startRedo has run; every other case is read-only.
        if ((question.getStatus().equals("redo") || question.getStatus().equals("none"))&&!isPreview)
        {
            if (question.getStatus().equals("redo")&&!question.isStartRedo()) {
                etAnswer.setEnabled(false);
            }else {
                etAnswer.setEnabled(true);
            }
        }else {
            etAnswer.setEnabled(false);
        }
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
        // May be called before onCreateView has found the field, hence the null check.
        if (etAnswer != null) {
            etAnswer.setEnabled(isCanAnswer);
        }
    }
}
