/*
 * Shows a numeric question with its unit and writes what the user types back into the question's
 * number answer. onCreateView inflates the layout once, finds the field and unit label and then
 * calls initView. initContent fills them from the question, attaches a watcher and decides whether
 * the field may be edited. When isNoviceUA is set, the input is limited to digits and the watcher
 * holds the value between 1 and 99 before storing it. startRedo, setCanAnswer and the watcher
 * share etAnswer, so they rely on onCreateView having run first.
 */
package com.galdelio.sszq.common.fragments.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.sszq.common.R;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.List;

public class NumberBlankFragment extends BaseQFragment {

    EditText etAnswer;
    TextView tvUnit;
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
        if (view == null) {
            view = inflater.inflate(R.layout.fm_question_number_blank, container, false);
        }
        etAnswer = (EditText) view.findViewById(R.id.etNumberAnswer);
        // The numeric input type limits the keyboard to digits, which the BigInteger parse in the
        // watcher relies on.
        if (isNoviceUA)
        {
            etAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        tvUnit = (TextView) view.findViewById(R.id.tvUnit);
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
    public void initContent() {
        // The border is black when an answer is stored and gray when none is.
        if (!TextUtils.isEmpty(question.getNumber_answer()))
        {
            etAnswer.setText(MessageFormat.format("{0}",question.getNumber_answer()));
            etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
        }else
        {
            etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
        }
        tvUnit.setText(question.getNumber_unit());
        etAnswer.addTextChangedListener(new SimpleTextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while the fragment is not marked visible to the user are left in the
                // field and never stored.
                if (isVisibleToUser) {
                    String strAnswer = etAnswer.getText().toString().trim();
                    if (!TextUtils.isEmpty(strAnswer)) {
                        etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_black);
                        // novice users enter an age, kept between 1 and 99
                        if (isNoviceUA)
                        {
                            // new BigInteger throws on text that is not a number. Values above
                            // 100 are capped at 100, so long digit strings stay in range.
                            int answerIndex = new BigInteger(strAnswer).min(BigInteger.valueOf(100)).intValue();
                            // "0" or "00" gives 0, so the text is replaced by "1" with the cursor
                            // after it. That setText runs this callback again, which then stores
                            // "1"; the return keeps the outer call from storing "0".
                            if (answerIndex < 1) {
                                etAnswer.setText("1");
                                etAnswer.setSelection(1);
                                showToast(getString(R.string.must_0_to_100), Toast.LENGTH_SHORT);
                                return;
                            }
                            // "150" gives min(150, 100) = 100, so the character before the cursor
                            // is deleted. If "0" was typed after "15", the cursor is at 3 and
                            // delete(2, 3) leaves "15", which the re-entered callback then checks
                            // and stores.
                            if (answerIndex > 99) {
                                int selectionStart = etAnswer.getSelectionStart();
                                int selectionEnd = etAnswer.getSelectionEnd();
                                s.delete(selectionStart - 1, selectionEnd);
                                etAnswer.setText(s);
                                etAnswer.setSelection(2);
                                showToast(getString(R.string.must_0_to_100), Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    } else {
                        etAnswer.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
                    }

                    String questionAnswer = question.getNumber_answer();
                    // Stores only a real change: "5" over a stored null updates, "" over a stored
                    // "5" updates to "", and both empty leaves the answer as it is.
                    if (!TextUtils.isEmpty(strAnswer) && !strAnswer.equals(questionAnswer) || !TextUtils.isEmpty(questionAnswer) && !questionAnswer.equals(strAnswer)) {
                        isNeedUpdate = true;
                        question.setNumber_answer(strAnswer);
                        isCommit();
                    }
                }
            }
        });

        // Editable only for status "redo" or "none" outside preview, and for "redo" only after
        // startRedo; every other case is read-only.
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

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }
}
