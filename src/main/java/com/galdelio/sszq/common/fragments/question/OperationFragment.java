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
 * Fragment for an operation question. The user does what the description says and proves it with
 * the photos, pictures and barcodes of the footer grids, so the answer is those attachments and
 * isCommit only checks their minimum counts.
 */
public class OperationFragment extends BaseQFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, like the other question fragments.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_operation, container, false);
        }
        initView(view);
        return view;
    }

    @Override
    public void initContent() {
        // Header and footer hold the whole question; there is no answer field of its own.
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
        // The footer grids check status, preview and redo themselves on every tap.
    }

    @Override
    public void startRedo() {
        // startRedoStatus has already set startRedo on the question, which unlocks the footer.
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }
}
