package com.galdelio.sszq.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Branch;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup listing the branches of a choice cell. In single mode a tap picks one branch and
 * confirms at once; in multi mode taps toggle branches and the confirm button ends the choice.
 * On confirm the handler gets what CONFIRM with obj a new list of the same branches, their
 * selected flags set to the choice. Cancel, back or a tap outside leave the branches untouched.
 */
public class BranchPopupWindow extends PopupWindow {
    private static final int CONFIRM = 999;

    private Handler handler;
    private ListView lvBranches;
    private List<Branch> branches = new ArrayList<>();
    private boolean isSingle;

    public BranchPopupWindow(Context context, Handler handler) {
        super(context);
        this.handler = handler;

        LinearLayout popView = new LinearLayout(context);
        popView.setOrientation(LinearLayout.VERTICAL);
        popView.setBackgroundColor(Color.WHITE);

        int barHeight = context.getResources().getDimensionPixelSize(R.dimen.branch_popup_bar_height);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.branch_popup_padding);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.branch_popup_bar));
        TextView tvCancel = new TextView(context);
        tvCancel.setText(R.string.cancel);
        tvCancel.setGravity(Gravity.CENTER_VERTICAL);
        tvCancel.setPadding(padding, 0, padding, 0);
        tvCancel.setOnClickListener(v -> dismiss());
        View space = new View(context);
        TextView tvConfirm = new TextView(context);
        tvConfirm.setText(R.string.confirm);
        tvConfirm.setGravity(Gravity.CENTER_VERTICAL);
        tvConfirm.setPadding(padding, 0, padding, 0);
        tvConfirm.setOnClickListener(v -> confirm());
        bar.addView(tvCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        bar.addView(space, new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(tvConfirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        popView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        lvBranches = new ListView(context);
        lvBranches.setOnItemClickListener((parent, view, position, id) -> {
            if (isSingle) {
                confirm();
            }
        });
        popView.addView(lvBranches, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable, so the back key closes the popup as a cancel.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * Shows the branches with their current selection. The list is read again on every call, so
     * one popup serves every cell.
     */
    public void setData(List<Branch> branches, boolean isSingle) {
        this.branches = branches;
        this.isSingle = isSingle;
        List<String> names = new ArrayList<>();
        for (Branch branch : branches) {
            names.add(branch.getDisplay_value());
        }
        int itemLayout = isSingle ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice;
        lvBranches.setAdapter(new ArrayAdapter<>(getContentView().getContext(), itemLayout, names));
        lvBranches.setChoiceMode(isSingle ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        lvBranches.clearChoices();
        for (int i = 0; i < branches.size(); i++) {
            if (branches.get(i).isSelected()) {
                lvBranches.setItemChecked(i, true);
                // Single choice keeps only the first selected branch.
                if (isSingle) break;
            }
        }
    }

    private void confirm() {
        List<Branch> result = new ArrayList<>();
        for (int i = 0; i < branches.size(); i++) {
            Branch branch = branches.get(i);
            branch.setSelected(lvBranches.isItemChecked(i));
            result.add(branch);
        }
        // Handled at once, before the window closes, so the dismiss listener can tell a confirm
        // from a cancel.
        handler.dispatchMessage(Message.obtain(handler, CONFIRM, result));
        dismiss();
    }
}
