/*
 * Shows a popup where the user rates an activity they signed up for, with a like/dislike pair and
 * an optional comment, and hands the result to the caller's Handler. The caller seeds the state
 * through setEvaluate. The two toggle areas rewrite evaluateLevel and repaint through
 * setEvaluateStatus. The complete button reads the EditText and posts a message with what 0, whose
 * obj is a JsonObject holding evaluateLevel and evaluateComment. Cancel and submit both close
 * through the overridden dismiss, which also hides the soft keyboard.
 */
package com.galdelio.sszq.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.google.gson.JsonObject;

/**
 * Description: 用户对报名活动评价
 */
public class EvaluateUserActivityPopupWindow extends PopupWindow {
    View popView;
    private InputMethodManager imm;
    private TextView tvLike;
    private TextView tvUnlike;
    private RelativeLayout rlEvaluateGood;
    private RelativeLayout rlEvaluateBad;
    private EditText etEvaluate;
    private Context mContext;
    /**
     * Receives the submit message. When it is null, the complete button does nothing and the popup
     * stays open.
     */
    private Handler mHandler;
    /**评价标识（none：未评价，like：赞，unlike：差评）*/
    private String evaluateLevel;
    /**评价内容*/
    private String evaluateComment;

    /**
     * Lint's WrongConstant check is suppressed for this constructor, which passes
     * PopupWindow.INPUT_METHOD_NEEDED to setSoftInputMode.
     */
    @SuppressLint("WrongConstant")
    public EvaluateUserActivityPopupWindow(Context context, Handler handler){
        super();
        mContext = context;
        mHandler = handler;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        popView = LayoutInflater.from(context).inflate(R.layout.pop_evaluate,null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is fully transparent (color 0), so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        // This later call replaces the mode set just above, so the window adjusts its size when
        // the keyboard opens over the comment box.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.surveys_popup_window_animation);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel);
        // Cancel goes through the overridden dismiss, so the keyboard is hidden too and no message
        // is posted.
        tvCancel.setOnClickListener(v -> dismiss());
        TextView tvComplete = (TextView) popView.findViewById(R.id.tvComplete);
        tvComplete.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // The comment is read from the EditText at submit time, so it overwrites any value
                // given to setEvaluate.
                evaluateComment = etEvaluate.getText().toString();
                // Submission is refused only when there is neither a rating nor text. For example,
                // level "like" with an empty comment goes through, and so does "none" with "nice".
                // A null level also passes, since "none".equals(null) is false.
                if("none".equals(evaluateLevel) && TextUtils.isEmpty(evaluateComment)){
                    Toast.makeText(mContext, R.string.evaluate_un_operation, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The message is sent before dismiss. Gson stores a null evaluateLevel or comment
                // as JsonNull.
                if(mHandler != null){
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("evaluateLevel", evaluateLevel);
                    jsonObject.addProperty("evaluateComment", evaluateComment);
                    msg.obj = jsonObject;
                    mHandler.sendMessage(msg);
                    dismiss();
                }

            }
        });
        tvLike = (TextView) popView.findViewById(R.id.tvLike);
        tvUnlike = (TextView) popView.findViewById(R.id.tvUnlike);
        //---------------------------评价------------------------------//
        rlEvaluateGood = (RelativeLayout) popView.findViewById(R.id.rlEvaluateGood);
        // Tapping the same area twice clears the rating (none → like → none). Tapping it while
        // "unlike" is chosen switches straight to "like", so the two areas never hold a choice at
        // the same time.
        rlEvaluateGood.setOnClickListener(v -> {
            if(!"like".equals(evaluateLevel)){
                evaluateLevel = "like";
            } else {
                evaluateLevel = "none";
            }
            setEvaluateStatus();
        });
        rlEvaluateBad = (RelativeLayout) popView.findViewById(R.id.rlEvaluateBad);
        // Mirrors the like toggle: "unlike" goes back to "none", and any other value becomes
        // "unlike".
        rlEvaluateBad.setOnClickListener(v -> {
            if(!"unlike".equals(evaluateLevel)){
                evaluateLevel = "unlike";
            } else {
                evaluateLevel = "none";
            }
            setEvaluateStatus();
        });
        // etEvaluate is assigned last, but the submit listener above only reads it when clicked,
        // which happens after the constructor has finished.
        etEvaluate = (EditText) popView.findViewById(R.id.etEvaluate);
    }

    /**
     * The level passed here should be non-null, because setEvaluateStatus switches on it and a
     * switch on a null String throws NullPointerException. An empty comment leaves whatever text
     * the EditText already holds. A non-empty comment is shown with the cursor placed after its
     * last character.
     */
    public void setEvaluate(String evaluateLevel, String evaluateComment){
        this.evaluateLevel = evaluateLevel;
        this.evaluateComment = evaluateComment;
        setEvaluateStatus();
        if (!TextUtils.isEmpty(evaluateComment)){
            etEvaluate.setText(evaluateComment);
            etEvaluate.setSelection(evaluateComment.length());
        }
    }

    /**
     * Repaints both toggle areas from evaluateLevel. The chosen area gets a coloured background,
     * white text and a selected icon, and the other gets gray with black text. "none" puts both in
     * the gray state, and values other than the three cases change nothing.
     */
    private void setEvaluateStatus(){
        switch (evaluateLevel){
            case "like":
                //选择赞
                rlEvaluateGood.setBackgroundResource(R.drawable.radius_5dp_col_dark_green);
                rlEvaluateBad.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                tvLike.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                tvUnlike.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.ic_like_select);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon
                // is first sized to its minimum width and height.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                tvLike.setCompoundDrawables(drawableLeft, null, null, null);
                Drawable drawableRight = mContext.getResources().getDrawable(R.drawable.ic_evaluate_unlike);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                tvUnlike.setCompoundDrawables(drawableRight, null, null, null);
                break;
            case "unlike":
                //选择差评
                rlEvaluateBad.setBackgroundResource(R.drawable.radius_5dp_col_red);
                rlEvaluateGood.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                tvLike.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                tvUnlike.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
                Drawable drawableLeft1 = mContext.getResources().getDrawable(R.drawable.ic_evaluate_like);
                drawableLeft1.setBounds(0, 0, drawableLeft1.getMinimumWidth(), drawableLeft1.getMinimumHeight());
                tvLike.setCompoundDrawables(drawableLeft1, null, null, null);
                Drawable drawableRight1 = mContext.getResources().getDrawable(R.drawable.ic_unlike_select);
                drawableRight1.setBounds(0, 0, drawableRight1.getMinimumWidth(), drawableRight1.getMinimumHeight());
                tvUnlike.setCompoundDrawables(drawableRight1, null, null, null);
                break;
            case "none":
                //默认图片
                rlEvaluateGood.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                rlEvaluateBad.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                rlEvaluateGood.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                tvLike.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                Drawable drawableLeft2 = mContext.getResources().getDrawable(R.drawable.ic_evaluate_like);
                drawableLeft2.setBounds(0, 0, drawableLeft2.getMinimumWidth(), drawableLeft2.getMinimumHeight());
                tvLike.setCompoundDrawables(drawableLeft2, null, null, null);
                rlEvaluateBad.setBackgroundResource(R.drawable.radius_5dp_col_gray);
                tvUnlike.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                Drawable drawableRight2 = mContext.getResources().getDrawable(R.drawable.ic_evaluate_unlike);
                drawableRight2.setBounds(0, 0, drawableRight2.getMinimumWidth(), drawableRight2.getMinimumHeight());
                tvUnlike.setCompoundDrawables(drawableRight2, null, null, null);
                break;
        }

    }

    /**
     * Cancel and submit both land here, and the keyboard is hidden using the comment box's window
     * token.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        imm.hideSoftInputFromWindow(etEvaluate.getWindowToken(),0);
    }

}
