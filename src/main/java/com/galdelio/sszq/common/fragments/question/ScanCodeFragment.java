/*
 * Handles a scan-code question whose answer is stored as a comma-separated list of codes in the
 * question's string answer. initContent splits that answer into codeList, which backs the
 * CodeAdapter list. The scan button sends the current list to ScannerActivity, and
 * onActivityResult replaces it with the returned list and joins it back into the answer. A divider
 * footer stays on the list only while it holds codes.
 */
package com.galdelio.sszq.common.fragments.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.InScrollViewListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.activities.ScannerActivity;
import com.galdelio.sszq.common.adapters.CodeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanCodeFragment extends BaseQFragment {
    /**
     * Request code for ScannerActivity; onActivityResult handles only results with this code and
     * an OK result.
     */
    public static final int SCAN_CODE_LIST = 40;

    ImageView ivScanCode;
    InScrollViewListView lvCodes;
    private CodeAdapter adapter;
    /**
     * Always cleared and refilled in place, so it stays the same object that was handed to
     * CodeAdapter.
     */
    private ArrayList<String> codeList = new ArrayList<>();
    View dividerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fm_question_scan_code, container, false);
        }
        initView(view);
        return view;
    }

    @Override
    public void startRedo() {
        // A redo discards the saved answer and the shown codes, so scanning starts from an empty
        // list.
        question.setString_answer("");
        codeList.clear();
        // The footer is removed only when present, matching the checks before every addFooterView
        // call.
        if (lvCodes.getFooterViewsCount() > 0) {
            lvCodes.removeFooterView(dividerView);
        }
        adapter.notifyDataSetChanged();
        ivScanCode.setEnabled(true);
    }

    @Override
    public void initContent() {
        ivScanCode = (ImageView) view.findViewById(R.id.ivScanCode);
        ivScanCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (question.getStatus().equals("redo") && !question.isStartRedo()) {
                    Toast.makeText(getContext(), getString(R.string.click_redo_button), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ScannerActivity.class);
                intent.putExtra("scanType", 1);
                // Sends the current codes so the scanner starts from them; the full edited list
                // returns under the same "codeList" key.
                intent.putStringArrayListExtra("codeList", codeList);
                startActivityForResult(intent, SCAN_CODE_LIST);
            }
        });
        lvCodes = (InScrollViewListView) view.findViewById(R.id.lvCodes);
        codeList.clear();
        // An empty answer leaves the list empty; otherwise "111,222" becomes [111, 222].
        if (!TextUtils.isEmpty(question.getString_answer())) {
            String[] codes = question.getString_answer().split(",");
            if (codes.length > 0) {
                codeList.addAll(Arrays.asList(codes));
            }
        }
        adapter = new CodeAdapter(getContext(), codeList);
        lvCodes.setAdapter(adapter);

        if (isPreview || (question.getStatus().equals("redo") && !question.isStartRedo())) {
            ivScanCode.setEnabled(false);
        } else {
            ivScanCode.setEnabled(true);
        }
        // The divider is inflated fresh on each initContent and attached only when there are codes
        // to separate.
        dividerView = LayoutInflater.from(getContext()).inflate(R.layout.divider, lvCodes, false);
        if (codeList.size() > 0) {
            lvCodes.addFooterView(dividerView);
        }
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
        if (ivScanCode != null) {
            ivScanCode.setEnabled(isCanAnswer);
        }
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_CODE_LIST) {
            isNeedUpdate = true;
            List<String> tempList = data.getStringArrayListExtra("codeList");
            codeList.clear();
            codeList.addAll(tempList);
            if (codeList.size() > 0) {
                if (lvCodes.getFooterViewsCount() == 0) {
                    lvCodes.addFooterView(dividerView);
                }
            } else {
                if (lvCodes.getFooterViewsCount() > 0) {
                    lvCodes.removeFooterView(dividerView);
                }
            }
            adapter.notifyDataSetChanged();
            // Joins the codes with commas and drops the trailing one, so [111, 222] becomes
            // "111,222" and an empty list gives an empty answer.
            StringBuilder barCodeSB = new StringBuilder();
            for (String code : tempList) {
                barCodeSB.append(code);
                barCodeSB.append(",");
            }
            if (barCodeSB.length() > 0) {
                barCodeSB.deleteCharAt(barCodeSB.length() - 1);
            }
            question.setString_answer(barCodeSB.toString());
            barCodeSB.setLength(0);
            isCommit();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
