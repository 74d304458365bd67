package com.galdelio.sszq.common.fragments.question;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.sszq.common.R;

import java.util.List;

/**
 * Fragment for an audio question. It shows the question's header and footer; the recording itself
 * is done in SSZQAnswerActivity's record panel, which stores the audio answer on the question
 * (QuestionDBHelper.updateAudioQuestion) and resets it when a redo starts.
 */
public class RecordFragment extends BaseQFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, like the other question fragments.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_record, container, false);
        }
        initView(view);
        return view;
    }

    @Override
    public void initContent() {
        // The answer lives in the activity's record panel.
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
        // The activity enables the record buttons for the current audio question.
    }

    @Override
    public void startRedo() {
        // The activity's "startRedo" QuestionEvent handler clears the recording.
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }
}
