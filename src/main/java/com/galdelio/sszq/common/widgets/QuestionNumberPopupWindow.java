/*
 * Shows a full-width popup with a grid of questions and reports which one was tapped. The
 * constructor inflates the layout, hands the `questions` list to a `QuestionListAdapter` and wires
 * the touch handlers. `setData` refills that same list and notifies the adapter. A tap sends a
 * `Message` with `what` 0 and `arg1` set to the grid position to the caller's `Handler`, then
 * closes the popup. Releasing a touch above the `llPop` view also closes it.
 */
package com.galdelio.sszq.common.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.QuestionListAdapter;
import com.galdelio.sszq.common.entities.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表弹出框
 */

public class QuestionNumberPopupWindow extends PopupWindow {
    private Activity parentActivity;
    View popView;
    /**
     * The list handed to the adapter in the constructor; `setData` clears and refills it and never
     * reassigns the reference.
     */
    private List<Question> questions;
    private GridView gv;

    @SuppressLint("ClickableViewAccessibility")
    public QuestionNumberPopupWindow(final Activity context, final Handler handler) {
        super();

        this.parentActivity = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        popView = inflater.inflate(R.layout.pop_choice_question, null);
        questions = new ArrayList<>();

        // 设置列表数据
        gv = (GridView) popView.findViewById(R.id.gv);
        QuestionListAdapter adapter = new QuestionListAdapter(context, questions);
        gv.setAdapter(adapter);
        // With a null handler a tap is ignored and the popup stays open; otherwise `arg1` carries
        // the grid position, which matches the index into `questions`.
        gv.setOnItemClickListener((parent, view, position, id) -> {
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.arg1 = position;
            handler.sendMessage(msg);
            dismiss();
        });

        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(popView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
        // The touch's y is compared with the top of `llPop`, and only an `ACTION_UP` above it
        // dismisses; for example, with that top at 300, a release at y=120 closes the popup and
        // one at y=400 does not. Returning true consumes every touch on `popView`.
        popView.setOnTouchListener((v, event) -> {
            int height = popView.findViewById(R.id.llPop).getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                dismiss();
            }
            return true;
        });
    }

    /**
     * Throws on a null argument, since `ArrayList.addAll(null)` throws; an empty list leaves the
     * grid empty.
     */
    public void setData(List<Question> questions) {
        this.questions.clear();
        this.questions.addAll(questions);
        ((QuestionListAdapter) gv.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // While the parent activity is finishing the call is ignored and the popup is not
        // dismissed.
        if (parentActivity != null && !parentActivity.isFinishing()) {
            super.dismiss();
        }
    }
}
