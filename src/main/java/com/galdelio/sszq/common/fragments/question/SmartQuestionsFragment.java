/*
 * Shows one page of a question tree in a RecyclerView, reading questions from the local database
 * through SmartQuestionDBHelper into a flat list that the adapter displays directly. Tapping a row
 * opens an editor picked by the question's type: a choice dialog, calculator popup, date picker,
 * region or customer picker, camera or photo screen. The answer is saved at once; numeric, date
 * and single-choice answers then go through verifyFormulas, which recomputes dependent questions
 * on a background thread and posts list updates to uiHandler. Unfolding a parent inserts its
 * children right after it and folding removes its contiguous subtree, and after each structural
 * change qIdIndexMap is rebuilt so question ids map to current list positions. Counts of
 * unanswered required questions are reported to an AnswerStatusListener.
 */
package com.galdelio.sszq.common.fragments.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.PreviewPhotosActivity;
import com.galdelio.sszq.common.activities.SmartQuestionChildrenActivity;
import com.galdelio.sszq.common.activities.SmartQuestionChoicePhotosActivity;
import com.galdelio.sszq.common.adapters.question.SmartQuestionAdapter;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.fragments.SSZQBaseFragment;
import com.galdelio.sszq.common.localData.FormulaDBHelper;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.CalculatorPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;

public class SmartQuestionsFragment extends SSZQBaseFragment {
    /**
     * Message codes for uiHandler: REFRESH_ITEM redraws the row at arg1, REFRESH_PAGE reloads the
     * whole page, REFRESH_PAGE_ANSWER_STATUS recounts unanswered questions, and FOLD_CHILDREN and
     * REFRESH_CHILDREN collapse or rebuild the subtree of the parent at arg1. foldThisTree also
     * reuses REFRESH_ITEM and REFRESH_PAGE on its own private handler.
     */
    public static final int REFRESH_ITEM = 0;
    public static final int REFRESH_PAGE = 1;
    public static final int REFRESH_PAGE_ANSWER_STATUS = 2;
    public static final int FOLD_CHILDREN = 3;
    public static final int REFRESH_CHILDREN = 4;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. TO_SIGNATURE is only
     * matched there; no activity is started with it in this class.
     */
    public static final int TO_TAKE_PHOTO = 10;
    public static final int TO_PREVIEW_PHOTO = 20;
    public static final int TO_CHILDREN_PAGE = 30;
    public static final int TO_CHOICE_PHOTOS = 40;
    public static final int TO_SIGNATURE = 50;

    View rootView;
    TextView tvCurrentPageStatus;
    RecyclerView rvQuestions;
    SmartQuestionAdapter smartQuestionAdapter;

    /**
     * Flat list of the visible rows, handed to the adapter in onCreateView, so positions here are
     * adapter positions. Every insert or removal must be followed by the matching adapter notify
     * call and a rebuild of qIdIndexMap.
     */
    private List<SmartQuestion> currentQuestionList;
    /**
     * Position of the row whose editor was opened last. Dialog, popup and activity-result handlers
     * read the question at this position when they return, so it is set before each editor is
     * opened.
     */
    private int currentQuestionIndex;

    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Created once in showDatePicker and reinitialized for later questions instead of being
     * rebuilt.
     */
    DatePickerDialog datePickerDialog;
    CalculatorPopupWindow calculatorPopupWindow;
    /**
     * True while a choice or region dialog is open, so showBranchPopupWindow ignores further taps;
     * each dialog's dismiss listener sets it back to false.
     */
    private boolean isBranchDialogShow;

    /**
     * Right-hand area of the tapped row, darkened on tap and restored by refreshClickView, which
     * also sets it back to null. While it is set, onTextClick ignores further taps.
     */
    private RelativeLayout clickRl;
    /**
     * Text view of a tapped int_blank or float_blank row; calculator message 101 writes the
     * in-progress input into it, and the calculator's dismiss listener clears it.
     */
    private TextView clickTv;

    // 用于确定数据更新handler的状态，是否需要在ui中更新
    public boolean isVisibleToUser, isRefreshInCreateView;

    /**
     * Read from the fragment arguments in onAttach. mustShowQuestionId, when present, makes the
     * next page load scroll to that question and is then cleared so later reloads do not scroll
     * again.
     */
    public String mustShowQuestionId, activityId, fileDir, rootQuestionId;
    /**
     * isKaiYunApp is true only when the running package name equals one fixed value; it turns on
     * the brand highlight in refreshClickView.
     */
    private boolean isEvaluate, isPreview, isChildPage, isKaiYunApp;

    /**
     * Non-cancelable dialog with a fully transparent background, shown while a fold or unfold
     * waits for an asynchronous child query so that taps are blocked; dismissDialog closes it.
     */
    private Dialog transparentDialog;

    /**
     * Photo size passed to the camera screen; 150 when the argument is absent.
     */
    private int photoMaxSize;
    /**
     * Created on the first calculator show and reused afterwards; it reads currentQuestionIndex
     * when each message arrives, not when the popup opened.
     */
    private Handler calculatorHandler;
    /**
     * A concurrent map, because it is read from a worker thread in verifyFormulas while the main
     * thread rebuilds it.
     */
    private ConcurrentHashMap<String, Integer> qIdIndexMap;
    /**
     * Brand names from the arguments, passed to the adapter and checked in refreshClickView for
     * the highlight background.
     */
    private List<String> brandList;
    /**
     * Region tree parsed once from the stored "areas" preference in selectRegion and then cached
     * for the fragment's lifetime.
     */
    private List<BigRegion> bigRegionList;
    /**
     * Handler on a background HandlerThread made by getDataHandler; its looper is quit and the
     * field cleared when the page becomes hidden or its view is destroyed.
     */
    private Handler dataHandler;

    // 更新界面数据的handler
    private Handler uiHandler = new Handler((Message msg) -> {
        // Messages that arrive while the fragment is not visible are dropped, so the list and
        // adapter are not touched then.
        if (!isVisible()) return false;
        switch (msg.what) {
            case REFRESH_ITEM:
                smartQuestionAdapter.notifyItemChanged(msg.arg1);
                break;
            case REFRESH_CHILDREN:
                // Rebuilds the visible subtree of an unfolded parent after formulas changed which
                // of its children are shown: the current subtree is removed first, then fresh
                // children are loaded from the database and inserted after the parent.
                SmartQuestion sq = currentQuestionList.get(msg.arg1);
                List<SmartQuestion> removeSQList = new ArrayList<>();
                // The parent's position is looked up again by id, because rows may have moved
                // since the message was posted.
                if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                int indexSQ = qIdIndexMap.get(sq.getQuestion_id());
                // findChildLastIndex returns the last row of the parent's visible subtree, nested
                // unfolded children included, or indexSQ when nothing is shown. Example: parent at
                // 3, children at 4 and 5, and two unfolded children of row 5 at 6 and 7 gives 7,
                // so rows 4 to 7 are removed.
                int index = findChildLastIndex(sq.getQuestion_id(), indexSQ);
                if (indexSQ != index && indexSQ < index) {
                    // The range is copied into a new list before removeAll, because a subList view
                    // cannot be used once its backing list has been changed structurally.
                    removeSQList.addAll(currentQuestionList.subList(indexSQ + 1, index + 1));
                    // Rows leaving the list are marked folded only in memory; nothing is saved
                    // here.
                    for (SmartQuestion q : removeSQList) q.setIs_unfold(false);
                    if (removeSQList.size() > 0) {
                        currentQuestionList.removeAll(removeSQList);
                        smartQuestionAdapter.notifyItemRangeRemoved(indexSQ + 1, removeSQList.size());
                        // Every row after the removed range has shifted, so the whole
                        // id-to-position map is rebuilt rather than patched.
                        qIdIndexMap.clear();
                        int l = currentQuestionList.size();
                        for (int i = 0; i < l; i++) {
                            qIdIndexMap.put(currentQuestionList.get(i).getQuestion_id(), i);
                        }
                    }
                }
                // Children are loaded asynchronously; the callback looks the parent up by id again
                // because the list may change before it runs.
                SmartQuestionDBHelper.getInstance().getChildrenQuestion(activityId, sq.getQuestion_id(), new Handler((Message msg1) ->
                {
                    List<SmartQuestion> childrenList = (List<SmartQuestion>) msg1.obj;
                    if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                    int parentIndex = qIdIndexMap.get(sq.getQuestion_id());
                    if (childrenList.size() > 0) {
                        currentQuestionList.addAll(parentIndex + 1, childrenList);
                        smartQuestionAdapter.notifyItemRangeInserted(parentIndex + 1, childrenList.size());
                        qIdIndexMap.clear();
                        int childCount = currentQuestionList.size();
                        for (int k = 0; k < childCount; k++) {
                            qIdIndexMap.put(currentQuestionList.get(k).getQuestion_id(), k);
                        }
                    }
                    // 滚动到此选项位置
                    rvQuestions.scrollToPosition(currentQuestionIndex);
                    // 更新本地父节点中所有必须子节点显示时回答的剩余不能回答的问题数量
                    if (currentQuestionIndex > currentQuestionList.size() - 1) return false;
                    // The question at currentQuestionIndex is taken as the parent whose remaining
                    // required-children count is recomputed; the guard above skips this when that
                    // index is past the end of the list.
                    String questionId = currentQuestionList.get(currentQuestionIndex).getQuestion_id();
                    updateParentDataUnAnswerCountOfChildren(questionId);
                    dismissDialog();
                    return false;
                }));
                break;
            case FOLD_CHILDREN:
                // The parent no longer has any shown children, so its subtree is collapsed;
                // afterwards the page status is recounted and currentQuestionIndex points at the
                // parent.
                foldThisTree(msg.arg1, new Handler((Message msg1) -> {
                    setPageAnswerStatus();
                    currentQuestionIndex = msg.arg1;
                    dismissDialog();
                    return false;
                }));
                break;
            // Full reload from the database, posted by verifyFormulas when the formula result asks
            // for a page refresh.
            case REFRESH_PAGE:
                // 重新刷新界面数据
                refreshSQsData();
                break;
            case REFRESH_PAGE_ANSWER_STATUS:
                setPageAnswerStatus();
                break;
            default:
                break;

        }
        return false;
    });

    // 地点选择后的回调
    public void setAddress(LocationInfo info) {
        // Fills each string_blank question whose poi properties contain "address" with the
        // location's address, saves it, and posts a row redraw and a page recount. Nothing happens
        // before the list exists, and a null address leaves the question unchanged.
        if (currentQuestionList == null) return;
        for (SmartQuestion sq : currentQuestionList) {
            if ("string_blank".equals(sq.getType())) {
                if (sq.getPoi_properties().size() > 0) {
                    for (String s : sq.getPoi_properties()) {
                        if (s.equals("address")) {
                            if (info.address != null) {
                                sq.setString_answer(info.address);
                                sq.setIs_answer(true);
                                sq.saveThrows();
                                // If the question's id is not in the index map, the method returns
                                // and later questions are not filled.
                                if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return;
                                int index = qIdIndexMap.get(sq.getQuestion_id());
                                // 更新自己
                                Message uiMsg = uiHandler.obtainMessage();
                                uiMsg.what = REFRESH_ITEM;
                                uiMsg.arg1 = index;
                                uiMsg.sendToTarget();
                                // 更新页面
                                Message uiMsg2 = uiHandler.obtainMessage();
                                uiMsg2.what = REFRESH_PAGE_ANSWER_STATUS;
                                uiMsg2.sendToTarget();
                            }
                            // Leaves the property loop after the first "address" entry, whether or
                            // not an address was set.
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page goes from visible to hidden, the in-flight load flag is cleared and the
        // background looper is stopped. quitSafely (API 18 and later) still runs messages that are
        // already due, plain quit drops them. The handler is then cleared so getDataHandler starts
        // a new thread the next time it is needed.
        if (this.isVisibleToUser && !isVisibleToUser) {
            isRefreshInCreateView = false;
        }
        this.isVisibleToUser = isVisibleToUser;
        if (!isVisibleToUser && dataHandler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataHandler.getLooper().quitSafely();
            } else {
                dataHandler.getLooper().quit();
            }
            dataHandler = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here so they are ready before onCreateView builds the adapter with
        // isPreview, fileDir, isChildPage and brandList.
        if (getArguments() != null) {
            activityId = getArguments().getString("activity_id");
            isPreview = getArguments().getBoolean("isPreview", false);
            isEvaluate = getArguments().getBoolean("isEvaluate", false);
            rootQuestionId = getArguments().getString("question_id");
            fileDir = getArguments().getString("file_dir");
            isChildPage = getArguments().getBoolean("isChildPage", false);
            mustShowQuestionId = getArguments().getString("mustShowQuestionId");
            // Without arguments, photoMaxSize stays 0 instead of taking the 150 default.
            photoMaxSize = getArguments().getInt("photoMaxSize", 150);
            brandList = getArguments().getStringArrayList("brands");
        }
        // A new list and map on each attach; the adapter created in onCreateView holds this same
        // list instance.
        currentQuestionList = new ArrayList<>();
        qIdIndexMap = new ConcurrentHashMap<>();
        // ColorDrawable(0) is a fully transparent color, so only the blocking effect of the dialog
        // is visible.
        transparentDialog = new Dialog(context, R.style.transparentDialog);
        transparentDialog.setContentView(R.layout.empty);
        if (transparentDialog.getWindow() != null)
            transparentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        transparentDialog.setCancelable(false);

        // currentPackage is compared with a fixed package name; the result only affects the
        // highlight color in refreshClickView.
        isKaiYunApp = SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fm_smart_questions, container, false);

        tvCurrentPageStatus = (TextView) rootView.findViewById(R.id.tvCurrentPageStatus);

        rvQuestions = (RecyclerView) rootView.findViewById(R.id.rvQuestions);
        // Nested scrolling is turned off on the list.
        rvQuestions.setNestedScrollingEnabled(false);
        rvQuestions.setLayoutManager(new LinearLayoutManager(getContext()));
        smartQuestionAdapter = new SmartQuestionAdapter(getActivity(), isPreview, currentQuestionList, fileDir, isChildPage, brandList);
        rvQuestions.setAdapter(smartQuestionAdapter);
        ((SimpleItemAnimator) rvQuestions.getItemAnimator()).setSupportsChangeAnimations(false);
        // Each callback checks the position first, because an adapter position can be -1 or past
        // the end of the list after a change.
        smartQuestionAdapter.setOnItemListener(new SmartQuestionAdapter.OnItemListener() {
            @Override
            public void onFold(View itemView, int position) {
                if (isOutOfBound(position)) return;
                foldOrUnfold(position);
            }

            @Override
            public void onTextClick(View itemView, int position) {
                if (isOutOfBound(position)) return;
                // Only one row at a time can have an editor open from a text tap; clickRl stays
                // set until refreshClickView runs when that editor closes.
                if (clickRl != null) return;
                clickRl = (RelativeLayout) itemView.findViewById(R.id.rlRight);
                clickRl.setBackgroundResource(R.color.bg_dark_gray);
                // Only numeric rows keep their text view, which the calculator updates while the
                // user types.
                if ("int_blank".equals(currentQuestionList.get(position).getType()) ||
                        "float_blank".equals(currentQuestionList.get(position).getType())) {
                    clickTv = (TextView) itemView.findViewById(R.id.tvText);
                }
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                // bottomY is the tapped row's bottom edge in screen coordinates;
                // scrollToSeeQuestion compares it with the calculator's top edge.
                int bottomY = location[1] + itemView.getMeasuredHeight();

                SmartQuestion sq = currentQuestionList.get(position);

                // Set before any editor opens, because every editor's result handler reads the
                // question at this position.
                currentQuestionIndex = position;
                // The type picks the editor: single and multi open the choice dialog, int_blank
                // and float_blank open the calculator (isInt true only for int_blank), day_blank
                // and date_blank open the date picker, and string_blank opens the customer picker
                // or the region picker.
                switch (sq.getType()) {
                    case "single":
                    case "multi":
                        showBranchPopupWindow();
                        break;
                    case "int_blank":
                        showCalculatorPopupWindow(true, sq.isAllow_divide_answer(), bottomY);
                        break;
                    case "float_blank":
                        showCalculatorPopupWindow(false, sq.isAllow_divide_answer(), bottomY);
                        break;
                    case "day_blank":
                    case "date_blank":
                        showDatePicker("day_blank".equals(sq.getType()));
                        break;
                    case "string_blank":
                        if (sq.isSelectCustomer()) {
                            selectCustomer();
                        } else {
                            selectRegion(sq);
                        }
                        break;
                }
            }

            @Override
            public void onTextChanged(View itemView, int position, String text) {
                if (isOutOfBound(position)) return;
                SmartQuestion sq = currentQuestionList.get(position);
                // Only string_blank rows take typed text here. Empty or null text marks the
                // question unanswered, and the text is saved both to the question and to its
                // template.
                if ("string_blank".equals(sq.getType())) {
                    sq.setString_answer(text);
                    boolean lastStatus = sq.is_answer();
                    if (text == null || text.length() == 0)
                        sq.setIs_answer(false);
                    else
                        sq.setIs_answer(true);
                    sq.saveThrows();
                    SmartQuestionDBHelper.getInstance().updateTemplateQuestion(sq);
                    // Only a change in answered state moves the parent's remaining count by one.
                    // The status icon is then changed directly on the item view instead of through
                    // the adapter.
                    if (lastStatus != sq.is_answer()) {
                        if (sq.isNeed_answer())
                            updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(sq.is_answer(), sq.getParent_question());
                        ImageView ivMustAnswer = (ImageView) itemView.findViewById(R.id.ivMustAnswer);
                        if (sq.is_answer()) {
                            ivMustAnswer.setBackgroundResource(R.drawable.ic_sq_answered);
                            ivMustAnswer.setVisibility(View.VISIBLE);
                        } else {
                            if (sq.isNeed_answer()) {
                                ivMustAnswer.setBackgroundResource(R.drawable.ic_sq_must_answer);
                                ivMustAnswer.setVisibility(View.VISIBLE);
                            } else {
                                ivMustAnswer.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickSimpleSingle(View itemView, int position, int branchIndex) {
                if (isOutOfBound(position)) return;
                currentQuestionIndex = position;
                SmartQuestion sq = currentQuestionList.get(position);
                // Formula_number_value holds the 1-based index of the selected branch, so tapping
                // the branch that is already selected does nothing. Example: value 2 means branch
                // 1 is selected, so tapping branch 1 returns here.
                if (sq.getFormula_number_value() - 1 == branchIndex) return;
                // The answered state from before the change lets verifyFormulas move the parent's
                // count by one only when the state actually changes.
                boolean isAnswer = sq.is_answer();
                int l = sq.getBranches().size();
                for (int branchPos = 0; branchPos < l; branchPos++) {
                    if (branchPos == branchIndex) {
                        sq.getBranches().get(branchPos).setSelected(true);
                        Branch branch = sq.getBranches().get(branchPos);
                        sq.setBranch_value(branch.getBranch_value());
                        sq.setIs_answer(true);
                        sq.setFormula_number_value(branchPos + 1);
                    } else {
                        sq.getBranches().get(branchPos).setSelected(false);
                    }
                }
                sq.saveThrows();
                // Branch selections are stored separately from the question, so they are saved as
                // their own batch.
                DataSupport.saveAll(sq.getBranches());
                smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
                // When validation fails, a toast shows the message, all branches are deselected in
                // memory and the row is redrawn; verifyFormulas clears the question's answer
                // fields on its own thread after posting the result.
                verifyFormulas(isAnswer, sq, new Handler((Message msg) -> {
                    FormulaDBHelper.FormulaResult result = (FormulaDBHelper.FormulaResult) msg.obj;
                    if (result == null) return false;
                    if (result.isUnPassWithValidation) {
                        if (!TextUtils.isEmpty(result.errMsg)) showToast(result.errMsg);
                        for (Branch branch : sq.getBranches()) branch.setSelected(false);
                        if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                        int index = qIdIndexMap.get(sq.getQuestion_id());
                        smartQuestionAdapter.notifyItemChanged(index);
                    }
                    return false;
                }));
            }

            @Override
            public void onTakePhoto(View itemView, int position) {
                if (isOutOfBound(position)) return;
                currentQuestionIndex = position;
                toTakePhoto();
            }

            @Override
            public void onPhotoReview(View itemView, int position) {
                if (isOutOfBound(position)) return;
                currentQuestionIndex = position;
                toPreviewPhotos();
            }

            @Override
            public void onShowDescription(int position) {
                if (isOutOfBound(position)) return;
                SmartQuestion sq = currentQuestionList.get(position);
                if (TextUtils.isEmpty(sq.getDescription())) return;
                SSZQDialogView.showSmartQuestionDescription(getActivity(), sq);
            }

            @Override
            public void onPlusPhoto(int position) {
                if (isOutOfBound(position)) return;
                currentQuestionIndex = position;
                toChoicePhotos();
            }
        });

        // The first load runs here only if the page is already visible to the user.
        if (isVisibleToUser)
            refreshSQsData();

        return rootView;
    }

    private boolean isOutOfBound(int position) {
        // Example: with 5 rows, positions 0 to 4 are valid, while 5 and -1 are out of bounds.
        if (position == -1 || position > currentQuestionList.size() - 1) return true;
        return false;
    }

    public void refreshSQsData() {
        // Both ids are needed for the database query; without them only the blocking dialog is
        // closed.
        if (rootQuestionId == null || activityId == null) {
            dismissDialog();
            return;
        }
        // Stays true from the start of the query until its callback runs.
        isRefreshInCreateView = true;
        SmartQuestionDBHelper.getInstance().getAllNeedShowQuestionWithMostParent(activityId, rootQuestionId, new Handler(
                (Message msg) -> {
                    isRefreshInCreateView = false;
                    // Old rows are removed and notified before new ones are added, so the adapter
                    // never sees the old and new lists mixed.
                    if (currentQuestionList.size() > 0) {
                        currentQuestionList.clear();
                        smartQuestionAdapter.notifyDataSetChanged();
                        qIdIndexMap.clear();
                    }
                    // msg.obj is taken to be the list of questions to show for this root, in
                    // display order.
                    currentQuestionList.addAll((List) msg.obj);
                    smartQuestionAdapter.notifyDataSetChanged();
                    int l = currentQuestionList.size();
                    for (int i = 0; i < l; i++) {
                        qIdIndexMap.put(currentQuestionList.get(i).getQuestion_id(), i);
                    }
                    // One-shot scroll to the requested question; the id is cleared so later
                    // reloads keep the current scroll position.
                    if (mustShowQuestionId != null) {
                        int l1 = currentQuestionList.size();
                        for (int i = 0; i < l1; i++) {
                            SmartQuestion sq = currentQuestionList.get(i);
                            if (sq.getQuestion_id().equals(mustShowQuestionId)) {
                                rvQuestions.scrollToPosition(i);
                                break;
                            }
                        }
                        mustShowQuestionId = null;
                    }
                    // 设置该页面中待回答必答问题状态数量及全部回答状态
                    setPageAnswerStatus();
                    dismissDialog();
                    return false;
                }
        ));
    }

    private void foldOrUnfold(int position) {
        // The question's state picks the action: children that open in a page start the child
        // activity; no children, or is_unfold_children already set, does nothing; an unfolded
        // question is folded; otherwise any unfolded sibling is folded first and this question is
        // then unfolded.
        SmartQuestion sq = currentQuestionList.get(position);
        // 子节点在新页面中打开
        if (sq.is_children_open_in_page()) {
            toChildrenPage(sq);
            return;
        }
        // 子节点已展开或没有子节点
        if (sq.is_unfold_children() || !sq.isHas_child()) {
            return;
        }
        // Shown before the asynchronous work starts; the completion callbacks close it through
        // dismissDialog.
        transparentDialog.show();
        // The stored is_unfold flag, not the presence of child rows, decides between folding and
        // unfolding.
        if (sq.is_unfold()) {
            foldThisTree(position, new Handler((Message msg) -> {
                currentQuestionIndex = position;
                dismissDialog();
                return false;
            }));
        } else {
            // 查询是否存在已展开的同级兄弟节点
            SmartQuestion unFoldSQ = DataSupport.where("activity_id = ? and parent_question = ? and is_unfold = ?",
                    activityId, sq.getParent_question(), "1")
                    .order("sort_index").findLast(SmartQuestion.class);
            // The sibling search queries the database for rows with the same parent and is_unfold
            // "1", taking the last one in sort order, and runs on the main thread.
            if (unFoldSQ != null) {
                // 查询已展开的兄弟节点在当前列表中的位置
                int index = -1;
                int l = currentQuestionList.size();
                for (int i = 0; i < l; i++) {
                    SmartQuestion q = currentQuestionList.get(i);
                    if (q.getQuestion_id().equals(unFoldSQ.getQuestion_id())) {
                        index = i;
                        break;
                    }
                }
                // The sibling's tree is folded first, then this question is unfolded from its new
                // position, found again with indexOf because the sibling's removed rows shift it.
                // Example: sibling at 2 with three children shown and this question at 6, so after
                // the fold it is at 3.
                if (index != -1) {
                    // 折叠兄弟节点所在的树
                    foldThisTree(index, new Handler((Message msg) -> {
                        // 在自己树结构所在的位置展开
                        showChildrenSQ(currentQuestionList.indexOf(sq));
                        return false;
                    }));
                } else {
                    // The sibling is marked unfolded in the database but has no row on this page,
                    // so there is nothing to fold.
                    showChildrenSQ(position);
                }
            } else {
                // 开始展开自己树
                showChildrenSQ(position);
            }
        }
    }

    private void toChildrenPage(SmartQuestion parentQuestion) {
        // Opens the parent's children on their own screen; on return, onActivityResult reloads
        // this page for TO_CHILDREN_PAGE whatever the result code.
        Intent intent = new Intent(getContext(), SmartQuestionChildrenActivity.class);
        intent.putExtra("parentQuestionId", parentQuestion.getQuestion_id());
        intent.putExtra("activity_id", activityId);
        intent.putExtra("isPreview", isPreview);
        intent.putExtra("isEvaluate", isEvaluate);
        startActivityForResult(intent, TO_CHILDREN_PAGE);
    }

    private void showChildrenSQ(int position) {
        // Loads the direct children asynchronously and inserts them right after the parent. If
        // there are none, the parent is saved as folded instead. Finally it scrolls to the last
        // inserted child and closes the blocking dialog.
        if (position < 0) return;
        String sqId = currentQuestionList.get(position).getQuestion_id();
        SmartQuestionDBHelper.getInstance().getChildrenQuestion(activityId, sqId, new Handler((Message msg) ->
        {
            List<SmartQuestion> childrenList = (List<SmartQuestion>) msg.obj;
            // The parent is found again by id, because rows can move before the query returns.
            if (!qIdIndexMap.containsKey(sqId)) return false;
            int index = qIdIndexMap.get(sqId);
            if (index == -1) return false;
            SmartQuestion sq = currentQuestionList.get(index);
            if (childrenList.size() > 0) {
                // 展开
                currentQuestionList.addAll(index + 1, childrenList);
                smartQuestionAdapter.notifyItemRangeInserted(index + 1, childrenList.size());
                qIdIndexMap.clear();
                int l = currentQuestionList.size();
                for (int i = 0; i < l; i++) {
                    qIdIndexMap.put(currentQuestionList.get(i).getQuestion_id(), i);
                }
                sq.setIs_unfold(true);
            } else {
                sq.setIs_unfold(false);
            }
            // The unfold state is saved so foldOrUnfold and later page loads see it.
            sq.saveThrows();
            smartQuestionAdapter.notifyItemChanged(index);
            currentQuestionIndex = index;
            // The parent's position plus the child count is the last inserted child. Example:
            // parent at 4 with 3 children scrolls to 7.
            int scrollIndex = childrenList.size() + currentQuestionIndex;
            rvQuestions.scrollToPosition(scrollIndex);
            dismissDialog();
            return false;
        }));

    }

    // 找到该树中的最后一个节点
    private int findChildLastIndex(String questionId, int index) {
        // 查找子节点中的最后一个
        SmartQuestion lastChild = null;
        // Scans the whole list backwards for the last row whose parent is questionId; if that
        // child is unfolded and has children, the search continues into it, so the result is the
        // last row of the deepest open branch. If no child is found, the passed index is returned
        // unchanged. The loop stops before row 0.
        for (int i = currentQuestionList.size() - 1; i > 0; i--) {
            if (i >= currentQuestionList.size()) continue;
            SmartQuestion sq = currentQuestionList.get(i);
            if (sq.getParent_question().equals(questionId)) {
                lastChild = sq;
                index = i;
                break;
            }
        }
        // 查看子节点中是否有展开的子节点
        return (lastChild == null || !lastChild.isHas_child() ||
                !(lastChild.is_unfold() || lastChild.is_unfold_children())) ?
                index : findChildLastIndex(lastChild.getQuestion_id(), index);
    }

    // 折叠树
    private void foldThisTree(int position, Handler callback) {
        // Removes the visible subtree under the row at position and saves that row as folded. The
        // lookup runs in a Runnable posted to a main-thread handler, so it waits until messages
        // already queued have been handled; it reports back through a REFRESH_ITEM message with
        // arg1 the parent's position and arg2 the last subtree row.
        if (position >= currentQuestionList.size()) return;
        String questionId = currentQuestionList.get(position).getQuestion_id();
        // A REFRESH_PAGE message here means the question has left the map; only the blocking
        // dialog is closed, and the callback is not called.
        Handler handler = new Handler((Message msg) -> {
            if (msg.what == REFRESH_PAGE) {
                dismissDialog();
                return false;
            }
            int indexSQ = msg.arg1;
            int childLastIndex = msg.arg2;
            // Rows are removed only when the subtree below the parent is not empty.
            if (indexSQ != childLastIndex && indexSQ < childLastIndex) {
                // 清除该树中所有已展开子节点
                List<SmartQuestion> removeSQList = new ArrayList<>();
                // Example: parent at 2 and childLastIndex 5 remove rows 3, 4 and 5, then
                // notifyItemRangeRemoved(3, 3).
                removeSQList.addAll(currentQuestionList.subList(indexSQ + 1, childLastIndex + 1));
                for (SmartQuestion q : removeSQList) q.setIs_unfold(false);
                currentQuestionList.removeAll(removeSQList);
                qIdIndexMap.clear();
                int l = currentQuestionList.size();
                for (int i = 0; i < l; i++) {
                    qIdIndexMap.put(currentQuestionList.get(i).getQuestion_id(), i);
                }
                smartQuestionAdapter.notifyItemRangeRemoved(indexSQ + 1, removeSQList.size());
            }
            // The parent is found again by id after the map rebuild.
            if (!qIdIndexMap.containsKey(questionId)) return false;
            int index = qIdIndexMap.get(questionId);
            if (index == -1) {
                dismissDialog();
                return false;
            }
            SmartQuestion sq = currentQuestionList.get(index);
            sq.setIs_unfold(false);
            sq.saveThrows();
            // Redraws at indexSQ, the position found by the lookup posted below.
            smartQuestionAdapter.notifyItemChanged(indexSQ);
            // The callback gets an empty message and only uses it to know that the fold has
            // finished.
            if (callback != null) callback.sendEmptyMessage(REFRESH_ITEM);
            return false;
        });
        // 查找树中最后的节点所在列表中的位置
        handler.post(() -> {
            // The position is taken from the map when the Runnable runs, not from the position
            // argument, since rows may have moved since it was posted.
            if (!qIdIndexMap.containsKey(questionId)) {
                handler.sendEmptyMessage(REFRESH_PAGE);
                return;
            }
            int indexSQ = qIdIndexMap.get(questionId);
            if (indexSQ == -1) {
                Message msg = handler.obtainMessage();
                msg.what = REFRESH_PAGE;
                handler.sendMessage(msg);
                return;
            }
            // For a parent whose subtree is not shown, childLastIndex equals indexSQ and no rows
            // are removed.
            int childLastIndex = findChildLastIndex(questionId, indexSQ);
            Message msg = handler.obtainMessage();
            msg.what = REFRESH_ITEM;
            msg.arg1 = indexSQ;
            msg.arg2 = childLastIndex;
            handler.sendMessage(msg);
        });
    }

    private void showBranchPopupWindow() {
        // Opens the choice dialog for the question at currentQuestionIndex. Dismissed branches are
        // left out, so dialog positions index showBranches and not the question's full branch
        // list.
        if (isBranchDialogShow) return;
        // 隐藏软件盘
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Captured once; the dialog callbacks use this object for ids and the parent, while
        // answers are written to the list entry.
        SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
        List<Branch> showBranches = new ArrayList<>();
        for (Branch branch : sq.getBranches()) {
            if (branch.isDismiss()) continue;
            showBranches.add(branch);
        }
        List<String> itemList = new ArrayList<>();
        List<Integer> selectedList = new ArrayList<>();
        int l = showBranches.size();
        for (int i = 0; i < l; i++) {
            Branch branch = showBranches.get(i);
            itemList.add(branch.getDisplay_value());
            if (branch.isSelected()) selectedList.add(i);
        }
        int selectIndex = -1;
        // An initial choice is marked only when exactly one shown branch is selected; with two
        // selected, for example, selectIndex stays -1.
        if (selectedList.size() == 1) {
            selectIndex = selectedList.get(0);
        }
        if (getContext() == null) return;
        // A single-choice answer is applied as soon as an item is tapped
        // (alwaysCallSingleChoiceCallback, empty button labels); a multi-choice answer is applied
        // through the multi-choice callback when the user confirms.
        if ("single".equals(sq.getType())) {
            int finalSelectIndex = selectIndex;
            new MaterialDialog.Builder(getContext())
                    .widgetColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .positiveColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .neutralColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .title(sq.getTitle())
                    .items(itemList)
                    .itemsDisabledIndices()
                    .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                        // which is negative when nothing is chosen; tapping the preselected item
                        // returns false without any change.
                        if (which >= 0 && which != finalSelectIndex) {
                            Branch selectBranch = showBranches.get(which);
                            // The target is found again by id, because the list may have been
                            // reloaded while the dialog was open.
                            if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                            int index = qIdIndexMap.get(sq.getQuestion_id());
                            if (index >= currentQuestionList.size()) return false;
                            SmartQuestion targetSQ = currentQuestionList.get(index);
                            boolean isAnswer = targetSQ.is_answer();
                            for (Branch curBranch : targetSQ.getBranches()) {
                                // Branches are matched by id, because showBranches belongs to sq,
                                // which may no longer be the object held in the list.
                                if (curBranch.getBranch_id().equals(selectBranch.getBranch_id())) {
                                    // Choosing the branch that is already selected just closes the
                                    // dialog without saving.
                                    if (curBranch.isSelected()) {
                                        dialog.dismiss();
                                        return true;
                                    }
                                    targetSQ.setIs_answer(true);
                                    curBranch.setSelected(true);
                                } else {
                                    curBranch.setSelected(false);
                                }
                            }
                            // Stores the 1-based index of the selected branch among all branches.
                            targetSQ.setFormula_number_value(sq.getBranches().indexOf(selectBranch) + 1);
                            // A branch with a null value keeps the question's previous
                            // branch_value.
                            if (selectBranch.getBranch_value() != null)
                                targetSQ.setBranch_value(selectBranch.getBranch_value());
                            // Branches are saved before the question so both rows hold the new
                            // selection when verifyFormulas reads the database.
                            DataSupport.saveAll(targetSQ.getBranches());
                            targetSQ.saveThrows();
                            smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
                            verifyFormulas(isAnswer, targetSQ, new Handler((Message msg) -> {
                                FormulaDBHelper.FormulaResult result = (FormulaDBHelper.FormulaResult) msg.obj;
                                if (result == null) return false;
                                if (result.isUnPassWithValidation) {
                                    if (!TextUtils.isEmpty(result.errMsg)) showToast(result.errMsg);
                                    for (Branch unPassBranch : sq.getBranches())
                                        unPassBranch.setSelected(false);
                                    if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                                    int newIndex = qIdIndexMap.get(sq.getQuestion_id());
                                    if (newIndex >= currentQuestionList.size()) return false;
                                    smartQuestionAdapter.notifyItemChanged(newIndex);
                                }
                                return false;
                            }));
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    })
                    .alwaysCallSingleChoiceCallback()
                    .negativeText("")
                    .positiveText("")
                    .dismissListener(dialogInterface -> {
                        refreshClickView(sq);
                        isBranchDialogShow = false;
                    })
                    .show();
        } else {
            // The selected positions are copied into the Integer array the builder takes as its
            // preselection.
            Integer[] selects = new Integer[selectedList.size()];
            if (selectedList.size() > 0) {
                int selectCount = selectedList.size();
                for (int i = 0; i < selectCount; i++) {
                    selects[i] = selectedList.get(i);
                }
            }

            new MaterialDialog.Builder(getContext())
                    .widgetColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .negativeColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .positiveColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .neutralColor(ContextCompat.getColor(getContext(), R.color.text_green))
                    .title(sq.getTitle())
                    .items(itemList)
                    .itemsCallbackMultiChoice(selects, (dialog, which, text) -> {
                        // which holds positions in showBranches; they are turned into branch ids
                        // and applied to every branch of the current list entry.
                        List<String> branchIdList = new ArrayList<>();
                        for (Integer whichItem : which) {
                            branchIdList.add(showBranches.get(whichItem).getBranch_id());
                        }
                        SmartQuestion branchSQ = currentQuestionList.get(currentQuestionIndex);
                        boolean isAnswer = branchSQ.is_answer();
                        // The question starts unanswered and becomes answered only if at least one
                        // branch is selected. Multi-choice answers skip verifyFormulas and only
                        // update the template and the parent's count.
                        branchSQ.setIs_answer(false);
                        for (Branch branch : branchSQ.getBranches()) {
                            if (branchIdList.contains(branch.getBranch_id())) {
                                branchSQ.setIs_answer(true);
                                branch.setSelected(true);
                            } else {
                                branch.setSelected(false);
                            }
                        }
                        DataSupport.saveAll(branchSQ.getBranches());
                        branchSQ.saveThrows();
                        SmartQuestionDBHelper.getInstance().updateTemplateQuestion(branchSQ);
                        smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
                        // The parent id comes from sq, the question the dialog was opened for.
                        if (isAnswer != branchSQ.is_answer() && branchSQ.isNeed_answer()) {
                            updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(branchSQ.is_answer(), sq.getParent_question());
                        }
                        return false;
                    })
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.confirm)
                    .dismissListener(dialogInterface -> {
                        refreshClickView(sq);
                        isBranchDialogShow = false;
                    })
                    .show();
        }
        // Set after show(); each dialog's dismiss listener clears it. When there is no context,
        // the method returns earlier and the flag is not set.
        isBranchDialogShow = true;
    }

    private void showCalculatorPopupWindow(boolean isInt, boolean allowDivideAnswer, int bottomY) {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The handler is built once and reads the list when each message arrives: 101 carries
        // in-progress text for clickTv, and 100 carries the finished value to store.
        if (calculatorHandler == null) {
            calculatorHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Looked up for every message, including 101, so currentQuestionIndex must
                    // still point into the list while the popup is open.
                    SmartQuestion calcSQ = currentQuestionList.get(currentQuestionIndex);
                    // 101: 输入中的显示文字, 100: 输入完成的数值
                    if (msg.what == 101) {
                        String input = (String) msg.obj;
                        if (clickTv != null) {
                            if (input != null) clickTv.setText(input);
                        }
                    } else if (msg.what == 100) {
                        String num = (String) msg.obj;
                        if (num == null) return false;
                        // The slash string marks a divided answer: number_answer is cleared and
                        // changedNumberAnswer sets the formula value to 0.
                        if (num.equals(getString(R.string.slash))) {
                            calcSQ.setDivide_answer(true);
                            calcSQ.setNumber_answer(null);
                        } else {
                            calcSQ.setDivide_answer(false);
                            if (calcSQ.getType().equals("int_blank")) {
                                calcSQ.setNumber_answer(num);
                            } else {
                                DecimalFormat df;
                                // Float answers are rounded half-up to two decimals when
                                // number_bits is 2 and to one decimal otherwise, with US symbols
                                // so the decimal mark is '.'. Example: "3.456" with 2 bits formats
                                // as "3.46" before subZeroAndDot runs.
                                if (calcSQ.getNumber_bits() == 2) {
                                    df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                } else {
                                    df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
                                }
                                df.setRoundingMode(RoundingMode.HALF_UP);
                                calcSQ.setNumber_answer(NumberUtil.subZeroAndDot(df.format(Double.valueOf(num))));
                            }
                        }
                        changedNumberAnswer(calcSQ);
                    }
                    return false;
                }
            });
        }
        if (calculatorPopupWindow == null) {
            calculatorPopupWindow = new CalculatorPopupWindow(getActivity(), calculatorHandler);
            // On dismiss the bottom padding added by scrollToSeeQuestion is removed, the tapped
            // row's background is restored and clickTv is cleared.
            calculatorPopupWindow.setOnDismissListener(() -> {
                rvQuestions.setPadding(0, 0, 0, 0);
                rvQuestions.postInvalidate();
                if (clickRl != null) {
                    if (isOutOfBound(currentQuestionIndex)) return;
                    SmartQuestion dismissSQ = currentQuestionList.get(currentQuestionIndex);
                    refreshClickView(dismissSQ);
                    if (clickTv != null) {
                        clickTv = null;
                    }
                }
            });
        }
        // The popup opens with the question's current answer and with the int and divide options
        // for this question.
        SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
        calculatorPopupWindow.setParams(isInt, allowDivideAnswer, sq.getNumber_answer());
        calculatorPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The scroll runs 200 ms after the popup is shown, using the popup's reported top and
        // height and the row bottom captured when the row was tapped.
        new Handler().postDelayed(() -> scrollToSeeQuestion(bottomY, calculatorPopupWindow.getScreenTopY(), calculatorPopupWindow.getHeight()), 200);
    }

    private void changedNumberAnswer(SmartQuestion sq) {
        // A divided answer counts as 0 in formulas; otherwise number_answer must parse as a
        // double.
        if (sq.isDivide_answer()) {
            sq.setFormula_number_value(0);
        } else {
            // Example: number_answer "12" gives formula value 12.0.
            sq.setFormula_number_value(Double.valueOf(sq.getNumber_answer()));
        }
        boolean isAnswer = sq.is_answer();
        sq.setIs_answer(true);
        sq.saveThrows();
        smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
        // On failed validation a toast shows the message and the row is redrawn at its current
        // position, found again by id.
        verifyFormulas(isAnswer, sq, new Handler((Message msg) -> {
            FormulaDBHelper.FormulaResult result = (FormulaDBHelper.FormulaResult) msg.obj;
            if (result == null) return false;
            if (result.isUnPassWithValidation) {
                if (!TextUtils.isEmpty(result.errMsg)) showToast(result.errMsg);
                dismissDialog();
                if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return false;
                int index = qIdIndexMap.get(sq.getQuestion_id());
                smartQuestionAdapter.notifyItemChanged(index);
            }
            return false;
        }));
    }

    private void showDatePicker(boolean isDayBlank) {
        // The listener is built once and reads the question at currentQuestionIndex when a date is
        // set.
        if (dateSetListener == null) {
            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                SmartQuestion pickedSQ = currentQuestionList.get(currentQuestionIndex);
                boolean isAnswer = pickedSQ.is_answer();
                // date_blank stores year, month and day as one string padded to two-digit month
                // and day. Example: monthOfYear 2 and dayOfMonth 5 append "03" and "05" after the
                // year; the formula value then comes from getNumberDateAnswer.
                if ("date_blank".equals(pickedSQ.getType())) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(year);
                    // DatePickerDialog months are 0-based, hence the +1.
                    int month = monthOfYear + 1;
                    if (month < 10) {
                        sb.append("0");
                        sb.append(month);
                    } else {
                        sb.append(month);
                    }
                    if (dayOfMonth < 10) {
                        sb.append("0");
                        sb.append(dayOfMonth);
                    } else {
                        sb.append(dayOfMonth);
                    }
                    pickedSQ.setDate_answer(sb.toString());
                    sb.setLength(0);
                    pickedSQ.setFormula_number_value(pickedSQ.getNumberDateAnswer());
                } else {
                    // 今天
                    Date startDate = new Date();
                    // day_blank stores a day count: TimeUtil.differentDays between the picked date
                    // and now, plus one. The count is used both as number_answer and as the
                    // formula value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date endDate = calendar.getTime();
                    // The +1 here matches the -1 applied when the picker is reopened.
                    int diffDay = TimeUtil.differentDays(endDate, startDate) + 1;
                    pickedSQ.setNumber_answer(diffDay + "");
                    pickedSQ.setFormula_number_value(diffDay);
                }
                pickedSQ.setIs_answer(true);
                pickedSQ.saveThrows();
                smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
                verifyFormulas(isAnswer, pickedSQ, new Handler((Message msg) -> {
                    FormulaDBHelper.FormulaResult result = (FormulaDBHelper.FormulaResult) msg.obj;
                    if (result == null) return false;
                    if (result.isUnPassWithValidation) {
                        if (!TextUtils.isEmpty(result.errMsg)) showToast(result.errMsg);
                        dismissDialog();
                        if (!qIdIndexMap.containsKey(pickedSQ.getQuestion_id())) return false;
                        int index = qIdIndexMap.get(pickedSQ.getQuestion_id());
                        smartQuestionAdapter.notifyItemChanged(index);
                    }
                    return false;
                }));
            };
        }
        // 今天
        Calendar now = Calendar.getInstance();
        SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
        if (isDayBlank) {
            // Reopening a day_blank question moves the picker back by one less than the stored
            // count. Example: a stored 3 opens the picker two days before today.
            if (!TextUtils.isEmpty(sq.getNumber_answer()) && Integer.parseInt(sq.getNumber_answer()) > 0) {
                int day = Integer.parseInt(sq.getNumber_answer()) - 1;
                now.add(Calendar.DAY_OF_MONTH, -day);
            }
        } else {
            if (!TextUtils.isEmpty(sq.getDate_answer()))
                now.setTimeInMillis(sq.getNumberDateAnswer());
        }
        if (getContext() == null || getActivity() == null) return;
        // The dialog is created once and reinitialized later with the new date; if it is already
        // showing, nothing happens. The dismiss listener is set again each time so it restores the
        // row of this call's question.
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog.newInstance(dateSetListener,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOkText("");
            datePickerDialog.setCancelText("");
            datePickerDialog.autoDismiss(true);
            datePickerDialog.setAccentColor(ContextCompat.getColor(getContext(), R.color.text_green));
            datePickerDialog.setOnDismissListener((DialogInterface dialog) ->
                    refreshClickView(sq));
        } else {
            // A picker that is still showing is left as it is and the call does nothing.
            if (datePickerDialog.isVisible()) return;
            datePickerDialog.initialize(dateSetListener,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOnDismissListener((DialogInterface dialog) ->
                    refreshClickView(sq));
        }
        // day_blank cannot go past today, since its count runs back from today; date_blank is
        // capped at a fixed far-off date.
        if (isDayBlank) {
            datePickerDialog.setMaxDate(Calendar.getInstance());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(2050, 11, 31);
            datePickerDialog.setMaxDate(calendar);
        }
        // Shown only if not already added, so repeated taps do not add the fragment twice.
        if (datePickerDialog != null && !datePickerDialog.isAdded())
            datePickerDialog.show(getActivity().getFragmentManager(), "picker date");
    }

    private void dismissDialog() {
        // Safe to call when the dialog is not showing.
        if (transparentDialog != null) transparentDialog.dismiss();
    }

    private void scrollToSeeQuestion(int itemBottomY, int popTopY, int popHeight) {
        // Nothing to do when the row's bottom edge is above the popup's top edge.
        if (itemBottomY < popTopY) return;
        // With 4 or fewer rows after the current one, bottom padding of the popup height minus
        // 30dp is added and the row is scrolled to; otherwise the list scrolls by the overlap.
        // Example: 10 rows with the current at 6 leaves 3 after it and takes the padding path.
        if (currentQuestionList.size() - currentQuestionIndex - 1 <= 4) {
            rvQuestions.setPadding(0, 0, 0, popHeight - ScreenUtil.dp2px(getContext(), 30));
            rvQuestions.scrollToPosition(currentQuestionIndex);
        } else {
            // Example: row bottom 1500 and popup top 1200 scroll the list up by 300 pixels.
            rvQuestions.scrollBy(0, itemBottomY - popTopY);
        }
    }

    private void toTakePhoto() {
        SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
        // Taking is refused once the photo count reaches the maximum, and also when SystemUtil
        // reports less than 5 free on storage.
        if (sq.getTake_photo_objects().size() >= sq.getMax_take_photo_count()) {
            showToast(getString(R.string.commit_take_photo_count));
            return;
        }
        if (SystemUtil.getSDFreeSize() < 5) {
            showToast(getString(R.string.sd_space_is_full), 0);
            return;
        }
        // The camera is told how many photos are left: max_take_photo_count minus those already
        // taken, for example 5 minus 2 gives 3.
        Intent intent = new Intent(getContext(), CustomCameraActivity.class);
        intent.putExtra("file_dir", fileDir);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", sq.getQuestion_id());
        intent.putExtra("photo_size", photoMaxSize);
        intent.putExtra("is_create_price_row", false);
        // 传入最大还可以照片的张数
        intent.putExtra("most_take_photo_number", sq.getMax_take_photo_count() - sq.getTake_photo_objects().size());
        // Results come back in onActivityResult as "file_key_list".
        startActivityForResult(intent, TO_TAKE_PHOTO);
    }

    private void toPreviewPhotos() {
        // Sends the question's photo keys to the preview screen; onActivityResult compares the
        // returned "fileKeyList" with them to find removed photos.
        Intent intent = new Intent(getContext(), PreviewPhotosActivity.class);
        intent.putExtra("file_dir", fileDir);
        ArrayList<String> fileKeyList = new ArrayList<>();
        SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
        for (TakePhotoObject takePhotoObject : sq.getTake_photo_objects()) {
            fileKeyList.add(takePhotoObject.getKey());
        }
        intent.putStringArrayListExtra("fileKeyList", fileKeyList);
        // The preview is read-only when the whole page is a preview or the question is read-only.
        intent.putExtra("isPreview", isPreview || sq.is_readonly());
        startActivityForResult(intent, TO_PREVIEW_PHOTO);
    }

    private void toChoicePhotos() {
        // The chooser screen saves chosen photos itself; onActivityResult rereads the question
        // from the database instead of taking data from the intent.
        Intent intent = new Intent(getContext(), SmartQuestionChoicePhotosActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", currentQuestionList.get(currentQuestionIndex).getQuestion_id());
        startActivityForResult(intent, TO_CHOICE_PHOTOS);
    }

    // 更新本地父节点中所有必须子节点显示时回答的剩余不能回答的问题数量
    private void updateParentDataUnAnswerCountOfChildren(final String parentSQId) {
        // Recounts the parent's remaining required children: from the visible rows when it is
        // unfolded, from the database otherwise. Parents whose children open in a page or have
        // is_unfold_children set are skipped. A page recount is always posted, and this also runs
        // on verifyFormulas' background thread, where UI changes go through uiHandler messages.
        int unAnswer = 0;
        if (qIdIndexMap.containsKey(parentSQId)) {
            int position = qIdIndexMap.get(parentSQId);
            SmartQuestion parentSQ = currentQuestionList.get(position);
            // The count is stored only in memory on the list entry, not saved.
            if (parentSQ != null && !parentSQ.is_children_open_in_page() && !parentSQ.is_unfold_children()) {
                // 是否当前界面显示
                if (parentSQ.is_unfold()) {
                    unAnswer = findUnAnsweredChildrenInPage(parentSQId);
                } else {
                    unAnswer = SmartQuestionDBHelper.getInstance().getRemainingMustAnswerChildren(activityId, parentSQ.getQuestion_id());
                }
                currentQuestionList.get(position).setRemaining_must_answer_children(unAnswer);
                Message uiMsg = uiHandler.obtainMessage();
                uiMsg.what = REFRESH_ITEM;
                uiMsg.arg1 = position;
                uiHandler.sendMessage(uiMsg);
            }
        }
        // Posted even when the parent is not on the page, since the page total may still have
        // changed.
        uiHandler.sendEmptyMessage(REFRESH_PAGE_ANSWER_STATUS);
    }

    /**
     * Moves the parent's stored remaining count by one instead of recounting: minus one when a
     * child becomes answered, plus one when it becomes unanswered, never below 0. Example: 2
     * becomes 1 when a child is answered, and 0 stays 0. The same parents as in the full recount
     * are skipped.
     */
    private void updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(boolean isAnswer, final String parentSQId) {
        int unAnswer;
        if (qIdIndexMap.containsKey(parentSQId)) {
            int position = qIdIndexMap.get(parentSQId);
            SmartQuestion parentSQ = currentQuestionList.get(position);
            if (parentSQ != null && !parentSQ.is_children_open_in_page() && !parentSQ.is_unfold_children()) {
                unAnswer = currentQuestionList.get(position).getRemaining_must_answer_children();
                // Callers pass the child's new answered state, so this must run only when that
                // state actually changed.
                unAnswer += isAnswer ? -1 : 1;
                if (unAnswer < 0) unAnswer = 0;
                currentQuestionList.get(position).setRemaining_must_answer_children(unAnswer);
                Message uiMsg = uiHandler.obtainMessage();
                uiMsg.what = REFRESH_ITEM;
                uiMsg.arg1 = position;
                uiHandler.sendMessage(uiMsg);
            }
        }
        uiHandler.sendEmptyMessage(REFRESH_PAGE_ANSWER_STATUS);
    }

    /**
     * Counts the direct children in the parent's contiguous subtree, skipping only_show rows. Once
     * children have been seen, the next row outside the parent's subtree ends the scan.
     */
    private int findUnAnsweredChildrenInPage(String parentSQId) {
        int unAnswer = 0;
        boolean isChild = false;
        // treeIds gathers every id under the parent seen so far, so rows of an unfolded grandchild
        // do not end the scan. Example: P, A (child), A1 (child of A), B (child), X: A1 joins
        // through A, and X ends the scan, so A and B are counted when required and unanswered.
        Set<String> treeIds = new HashSet<>();
        treeIds.add(parentSQId);
        for (SmartQuestion childSQ : currentQuestionList) {
            // only_show rows never count as children here.
            if (childSQ.getParent_question().equals(parentSQId) && !childSQ.getType().equals("only_show")) {
                isChild = true;
                if (!childSQ.is_answer() && childSQ.isNeed_answer())
                    unAnswer += 1;
            } else {
                // The scan ends only after at least one child has been seen, so rows above the
                // subtree are skipped.
                if (isChild && !treeIds.contains(childSQ.getParent_question())) {
                    break;
                }
            }
            // A row joins the tree only when its parent is already in it; this runs after the
            // check, so the row's own position in the order matters.
            if (treeIds.contains(childSQ.getParent_question())) treeIds.add(childSQ.getQuestion_id());
        }
        return unAnswer;
    }

    // 校验公式/固定值/显示/验证
    private void verifyFormulas(boolean lastIsAnswer, SmartQuestion sq, Handler handler) {
        if (lastIsAnswer != sq.is_answer() && sq.isNeed_answer()) {
            updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(sq.is_answer(), sq.getParent_question());
        }
        // Only questions flagged as needing formula calculation start the background thread.
        if (!sq.isNeed_calc_formulas()) {
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(sq);
            return;
        }
        // 在后台线程中计算公式/固定值/显示/验证等
        new Thread(() -> {
            // The callback receives the ids of questions affected under the same root; the list
            // changes are posted to uiHandler so they run on the main thread.
            FormulaDBHelper.FormulaResult result = FormulaDBHelper.getInstance().verifyFormulasBySQ(isChildPage, sq, rootQuestionId, affectSameRootSQIdSet -> {
                // 参与计算的子节点问题所影响的等同级问题回调
                if (affectSameRootSQIdSet == null || affectSameRootSQIdSet.size() <= 0) return;
                // A null handler, meaning the fragment is not visible, skips the update.
                Handler dataHandler = getDataHandler();
                if (dataHandler == null) return;
                uiHandler.post(() -> {
                    // Checked again inside the posted Runnable, which runs later on the main
                    // thread.
                    if (qIdIndexMap == null || currentQuestionList == null) return;
                    if (affectSameRootSQIdSet.contains(sq.getQuestion_id())) {
                        affectSameRootSQIdSet.remove(sq.getQuestion_id());
                        affectSameRootSQIdSet.add(sq.getQuestion_id());
                    }
                    for (String qId : affectSameRootSQIdSet) {
                        if (qId == null || !qIdIndexMap.containsKey(qId)) continue;
                        int position = qIdIndexMap.get(qId);
                        boolean lastHaveNeedShowChildren = currentQuestionList.get(position).isHave_need_show_children();
                        // Each affected question is reloaded from the database; branches of choice
                        // types come from a separate query by smartquestion_id.
                        SmartQuestion dbSQ = DataSupport.where("activity_id = ? and question_id = ?", activityId, qId).findLast(SmartQuestion.class);
                        if (dbSQ.getType().equals("single") || dbSQ.getType().equals("simple_single") || dbSQ.getType().equals("multi")) {
                            List<Branch> branchList = DataSupport.where("smartquestion_id = ?", dbSQ.getId() + "").find(Branch.class);
                            dbSQ.setBranches(branchList);
                        }
                        // The return ends the whole Runnable, so ids later in the set are not
                        // processed.
                        if (!qIdIndexMap.containsKey(qId) || currentQuestionList.size() <= position) return;
                        boolean lastAnswerStatus = currentQuestionList.get(position).is_answer();
                        // The list now holds a new object; callers still keeping the old object
                        // will not see later in-memory changes.
                        currentQuestionList.set(position, dbSQ);
                        // 更新父子节点的关系
                        if (dbSQ.isNeed_answer() && qIdIndexMap.containsKey(dbSQ.getParent_question()) && lastAnswerStatus != dbSQ.is_answer())
                            updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(dbSQ.is_answer(), dbSQ.getParent_question());
                        // The flag is derived here: true when the question has children and at
                        // least one child with need_show "1".
                        dbSQ.setHave_need_show_children(dbSQ.isHas_child() && DataSupport.isExist(SmartQuestion.class,
                                "activity_id = ? and parent_question = ? and need_show = ?", activityId, dbSQ.getQuestion_id(), "1"));

                        // An unfolded, shown parent is collapsed (FOLD_CHILDREN) when none of its
                        // children is shown anymore, or its subtree is rebuilt (REFRESH_CHILDREN)
                        // otherwise.
                        if (dbSQ.isHas_child() && dbSQ.isNeed_show() && (dbSQ.is_unfold() || dbSQ.is_unfold_children())) {
                            Message childrenMsg = uiHandler.obtainMessage();
                            childrenMsg.arg1 = position;
                            if (!dbSQ.isHave_need_show_children()) {
                                childrenMsg.what = FOLD_CHILDREN;
                            } else {
                                childrenMsg.what = REFRESH_CHILDREN;
                            }
                            childrenMsg.sendToTarget();
                        } else if (lastHaveNeedShowChildren) {
                            uiHandler.sendEmptyMessage(REFRESH_PAGE_ANSWER_STATUS);
                        }
                        // Parents with shown children get their remaining count recomputed; other
                        // rows are just redrawn, with a page recount when they had shown children
                        // before.
                        if (dbSQ.isHave_need_show_children()) {
                            // 查找必须子节点中未回答的问题数量，用于显示在父节点中
                            updateParentDataUnAnswerCountOfChildren(dbSQ.getQuestion_id());
                        } else {
                            if (lastHaveNeedShowChildren)
                                uiHandler.sendEmptyMessage(REFRESH_PAGE_ANSWER_STATUS);
                            Message uiMsg = uiHandler.obtainMessage();
                            uiMsg.what = REFRESH_ITEM;
                            uiMsg.arg1 = position;
                            uiMsg.sendToTarget();
                        }
                    }
                });
            });
            // On failed validation the result goes to the caller's handler first, then the answer
            // fields of the list entry are reset in memory from this thread without being saved.
            if (result.isUnPassWithValidation) {
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = result;
                handler.sendMessage(message);
                // An id missing from the map skips both the reset and the refresh steps below.
                if (!qIdIndexMap.containsKey(sq.getQuestion_id())) return;
                int index = qIdIndexMap.get(sq.getQuestion_id());
                if (index != -1) {
                    SmartQuestion unPassSQ = currentQuestionList.get(index);
                    unPassSQ.setIs_answer(false);
                    unPassSQ.setFormula_number_value(0);
                    unPassSQ.setNumber_answer("");
                    unPassSQ.setDivide_answer(false);
                    unPassSQ.setBranch_value("");
                    sq.setDate_answer("");
                }
            }
            // When the result asks for a page refresh, children of same-parent questions are
            // folded in the database and the page is fully reloaded; otherwise a failed validation
            // only recounts the parent.
            if (result.isNeedRefreshPage) {
                SmartQuestionDBHelper.getInstance().setSameParentQuestionsFoldChildren(activityId, sq);
                Message msg = uiHandler.obtainMessage();
                msg.what = REFRESH_PAGE;
                msg.sendToTarget();
            } else if (result.isUnPassWithValidation) {
                updateParentDataUnAnswerCountOfChildren(sq.getParent_question());
            }
        }).start();
    }

    private AnswerStatusListener listener;

    public void setAnswerStatusListener(AnswerStatusListener listener) {
        this.listener = listener;
    }

    /**
     * updateStatus(int) receives the page's count of unanswered required questions;
     * updateStatus(String) receives rootQuestionId instead when any row opens its children in
     * another page.
     */
    public interface AnswerStatusListener {
        void updateStatus(int unAnswerCount);

        void updateStatus(String questionId);
    }

    /**
     * Counts each row that is required, unanswered, not read-only and not only_show, and adds the
     * stored remaining count of each parent with shown children that is folded. Example: 2 such
     * rows plus a folded parent with 3 remaining reports 5.
     */
    private void setPageAnswerStatus() {
        if (listener != null) {
            int unAnswerCount = 0;
            for (SmartQuestion sq : currentQuestionList) {
                // The first row whose children open in a page stops the count and reports the root
                // id instead.
                if (sq.is_children_open_in_page()) {
                    listener.updateStatus(rootQuestionId);
                    return;
                }
                if (!sq.is_readonly() && !"only_show".equals(sq.getType())) {
                    if (sq.isNeed_answer() && !sq.is_answer()) {
                        unAnswerCount++;
                    }
                }
                // Folded parents add their children's count here because those children are not in
                // the list.
                if (sq.isHave_need_show_children() && !sq.is_unfold_children() && !sq.is_unfold())
                    unAnswerCount += sq.getRemaining_must_answer_children();
            }
            listener.updateStatus(unAnswerCount);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned signature is stored as one photo object stamped with the current time and
        // marks the question answered; without a key nothing is added.
        if (requestCode == TO_SIGNATURE && resultCode == Activity.RESULT_OK) {
            if (isOutOfBound(currentQuestionIndex)) return;
            String signatureFileName = data.getStringExtra("signatureKey");
            SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
            List<TakePhotoObject> photoList = new ArrayList<>();
            boolean isAnswer = sq.is_answer();
            // An empty key leaves the question unchanged, so the count step below sees no state
            // change.
            if (!TextUtils.isEmpty(signatureFileName)) {
                TakePhotoObject object = new TakePhotoObject();
                object.setKey(signatureFileName);
                object.setServerActivityId(activityId);
                object.setServerQuestionId(sq.getQuestion_id());
                object.setTime(System.currentTimeMillis());
                photoList.add(object);
                DataSupport.saveAll(photoList);
                sq.getTake_photo_objects().addAll(photoList);
                sq.setIs_answer(true);
                sq.saveThrows();
                smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
            }
            if (sq.isNeed_answer() && isAnswer != sq.is_answer())
                updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(sq.is_answer(), sq.getParent_question());
        }
        // Each returned key becomes a photo object; the question is answered once its photo count
        // reaches min_take_photo_count.
        if (requestCode == TO_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (isOutOfBound(currentQuestionIndex)) return;
            SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
            List<String> fileKeyList = data.getStringArrayListExtra("file_key_list");
            List<TakePhotoObject> photoList = new ArrayList<>();
            boolean isAnswer = sq.is_answer();
            // An empty result list changes nothing.
            if (fileKeyList.size() > 0) {
                for (String key : fileKeyList) {
                    TakePhotoObject object = new TakePhotoObject();
                    object.setKey(key);
                    object.setServerActivityId(activityId);
                    object.setServerQuestionId(sq.getQuestion_id());
                    // The timestamp is the number after the last '_' in the key; for example
                    // "a_b_123" gives 123.
                    object.setTime(Long.parseLong(key.substring(key.lastIndexOf("_") + 1)));
                    photoList.add(object);
                }
                DataSupport.saveAll(photoList);
                sq.getTake_photo_objects().addAll(photoList);
                // Example: minimum 3 with 2 stored before and 2 returned gives 4, so the question
                // becomes answered.
                if (sq.getTake_photo_objects().size() >= sq.getMin_take_photo_count())
                    sq.setIs_answer(true);
                else
                    sq.setIs_answer(false);
                sq.saveThrows();
                smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
            }
            if (sq.isNeed_answer() && isAnswer != sq.is_answer())
                updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(sq.is_answer(), sq.getParent_question());
        } else if (requestCode == TO_PREVIEW_PHOTO && resultCode == Activity.RESULT_OK) {
            if (isOutOfBound(currentQuestionIndex)) return;
            SmartQuestion sq = currentQuestionList.get(currentQuestionIndex);
            boolean isAnswer = sq.is_answer();
            ArrayList<String> fileKeyList = data.getStringArrayListExtra("fileKeyList");
            // Only photo questions are updated after a preview.
            if ("photo".equals(sq.getType())) {
                // Changes are applied only when fewer keys come back than are stored, meaning
                // photos were removed in the preview.
                if (sq.getTake_photo_objects().size() > fileKeyList.size()) {
                    Iterator<TakePhotoObject> iterator = sq.getTake_photo_objects().iterator();
                    while (iterator.hasNext()) {
                        TakePhotoObject object = iterator.next();
                        if (!fileKeyList.contains(object.getKey())) {
                            // Each removed photo's record and its upload rows that have a
                            // question_id are deleted, then it is dropped from the list through
                            // the iterator.
                            object.delete();
                            DataSupport.deleteAll(UploadFile.class, "file_key = ? and question_id is not null", object.getKey());
                            iterator.remove();
                        }
                    }
                    if (sq.getTake_photo_objects().size() >= sq.getMin_take_photo_count())
                        sq.setIs_answer(true);
                    else
                        sq.setIs_answer(false);
                    sq.saveThrows();
                    smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
                    if (sq.isNeed_answer() && isAnswer != sq.is_answer())
                        updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(sq.is_answer(), sq.getParent_question());
                }
            }
        } else if (requestCode == TO_CHOICE_PHOTOS && resultCode == Activity.RESULT_OK) {
            if (isOutOfBound(currentQuestionIndex)) return;
            // The third argument asks for eager loading, so take_photo_objects includes the photos
            // the chooser added; the reloaded question replaces the list entry.
            SmartQuestion dbSQ = DataSupport.find(SmartQuestion.class, currentQuestionList.get(currentQuestionIndex).getId(), true);
            boolean isAnswer = currentQuestionList.get(currentQuestionIndex).is_answer();
            // Answered again only when the photo count reaches the minimum.
            if (dbSQ.getTake_photo_objects().size() >= dbSQ.getMin_take_photo_count())
                dbSQ.setIs_answer(true);
            else
                dbSQ.setIs_answer(false);
            dbSQ.saveThrows();
            currentQuestionList.set(currentQuestionIndex, dbSQ);
            smartQuestionAdapter.notifyItemChanged(currentQuestionIndex);
            if (dbSQ.isNeed_answer() && isAnswer != dbSQ.is_answer())
                updateParentDataUnAnswerCountOfChildrenOnlyPlusOrSubOne(dbSQ.is_answer(), dbSQ.getParent_question());
        } else if (requestCode == TO_CHILDREN_PAGE) {
            refreshSQsData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
        if (dataHandler != null) {
            // Plain quit here, unlike setUserVisibleHint, so queued background messages are
            // dropped.
            dataHandler.getLooper().quit();
            dataHandler = null;
        }
        // Both flags are reset, so a recreated view does not load until isVisibleToUser is set
        // true again.
        isRefreshInCreateView = false;
        isVisibleToUser = false;
    }

    private Handler getDataHandler() {
        // Returns null while the fragment is not visible, which verifyFormulas uses to skip
        // updates.
        if (!isVisible()) return null;
        if (dataHandler == null) {
            // Starts one background thread on first use; setUserVisibleHint and onDestroyView quit
            // it.
            HandlerThread thread = new HandlerThread("data_background");
            thread.start();
            dataHandler = new Handler(thread.getLooper());
        }
        return dataHandler;
    }

    private void refreshClickView(SmartQuestion sq) {
        if (clickRl != null) {
            // The tapped row's background is restored: highlight when isKaiYunApp is on, the
            // question is brand-highlighted and its title is in brandList; gray when read-only;
            // white otherwise. Clearing clickRl allows the next text tap.
            if (isKaiYunApp && sq.isBrand_highlight() && brandList != null && brandList.contains(sq.getTitle())) {
                clickRl.setBackgroundResource(R.color.high_light);
            } else {
                if (sq.is_readonly()) {
                    clickRl.setBackgroundResource(R.color.bg_dark_gray);
                } else {
                    clickRl.setBackgroundResource(android.R.color.white);
                }
            }
            clickRl = null;
        }
    }

    private void getAreas(SmartQuestion sq) {
        // Fetches the area tree over the network behind a non-cancelable progress dialog; on
        // success selectRegion is tried again.
        safePd = new SafeProgressDialog(getContext());
        safePd.show();
        safePd.setCancelable(false);
        SSZQUserApiImpl.getSSZQUserApiImpl().getAreaTree(
                new SSZQObserver(getActivity(), safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // The retry reads the "areas" preference again, so it opens the picker
                        // only if that value is now present.
                        selectRegion(sq);
                        SmartQuestionsFragment.this.safePd = null;
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                        SmartQuestionsFragment.this.safePd = null;
                    }
                });
    }

    private void selectRegion(SmartQuestion sq) {
        // Only questions with a poi property can pick a region; the row's background is restored
        // on every early return.
        if (getContext() == null || TextUtils.isEmpty(sq.getPoi_property())) {
            refreshClickView(sq);
            return;
        }
        // The stored JSON object's "areas" array is parsed once into bigRegionList and cached.
        if (bigRegionList == null) {
            String areas = SharedPreferencesUtil.getString("areas", null);
            if (areas == null) {
                refreshClickView(sq);
                getAreas(sq);
                return;
            }
            // Parse failures here are not caught.
            JsonArray jsonArray = new JsonParser().parse(areas).getAsJsonObject().getAsJsonArray("areas");
            Type type = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().<List<BigRegion>>fromJson(jsonArray, type);
        }
        SmartQuestion bigRegionSQ = null;
        SmartQuestion provinceRegionSQ = null;
        SmartQuestion markerRegionSQ = null;
        // Only a few columns are loaded; other fields of these objects keep their defaults. If
        // several rows share a property, the last one wins, and any row that is neither big nor
        // province region is treated as the market question.
        List<SmartQuestion> sqList = DataSupport.select("id,question_id,type,string_answer,poi_property")
                .where("task = ? and activity_id = ? and poi_property in (?,?,?)", sq.getTask(),
                        activityId, "mengniu_big_region", "mengniu_province_region", "mengniu_market").find(SmartQuestion.class);
        for (SmartQuestion smartQuestion : sqList) {
            if ("mengniu_big_region".equals(smartQuestion.getPoi_property())) {
                bigRegionSQ = smartQuestion;
            } else if ("mengniu_province_region".equals(smartQuestion.getPoi_property())) {
                provinceRegionSQ = smartQuestion;
            } else {
                markerRegionSQ = smartQuestion;
            }
        }
        // All three region questions must exist in the same task and activity before any level can
        // be picked.
        if (bigRegionSQ == null || provinceRegionSQ == null || markerRegionSQ == null) {
            Toast.makeText(getContext(), "请先同步区域数据", Toast.LENGTH_SHORT).show();
            refreshClickView(sq);
            return;
        }
        // The options depend on the tapped question's level and on the answers of the levels above
        // it.
        List<String> itemList = getRegionList(sq, bigRegionSQ, provinceRegionSQ, markerRegionSQ);
        // No options clears this question's answer in the database and its template and redraws
        // its row.
        if (itemList == null || itemList.size() == 0) {
            sq.setString_answer(null);
            sq.setIs_answer(false);
            sq.saveThrows();
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(sq);
            if (qIdIndexMap.containsKey(sq.getQuestion_id()))
                smartQuestionAdapter.notifyItemChanged(qIdIndexMap.get(sq.getQuestion_id()));
            refreshClickView(sq);
            return;
        }
        // The current answer is preselected when it matches an option exactly.
        int selectIndex = -1;
        if (!TextUtils.isEmpty(sq.getString_answer())) {
            int l = itemList.size();
            for (int i = 0; i < l; i++) {
                if (sq.getString_answer().equals(itemList.get(i))) {
                    selectIndex = i;
                    break;
                }
            }
        }
        // Set before the dialog shows, so another choice dialog cannot open on top of it.
        isBranchDialogShow = true;
        String provinceRegionSQId = provinceRegionSQ.getQuestion_id();
        String provinceRegionSQAnswer = provinceRegionSQ.getString_answer();
        String marketRegionSQId = markerRegionSQ.getQuestion_id();
        String marketRegionSQAnswer = markerRegionSQ.getString_answer();
        int finalSelectIndex = selectIndex;
        // RegionSelectListener forwards each choice to onRegionSelected with the values captured
        // here, namely the province and market answers as they were before this choice.
        new MaterialDialog.Builder(getContext())
                .widgetColor(ContextCompat.getColor(getContext(), R.color.text_green))
                .negativeColor(ContextCompat.getColor(getContext(), R.color.text_green))
                .positiveColor(ContextCompat.getColor(getContext(), R.color.text_green))
                .neutralColor(ContextCompat.getColor(getContext(), R.color.text_green))
                .title(sq.getTitle())
                .items(itemList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(selectIndex, new RegionSelectListener(this, finalSelectIndex, itemList,
                        provinceRegionSQId, provinceRegionSQAnswer, marketRegionSQId, marketRegionSQAnswer))
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("")
                .dismissListener(dialogInterface -> {
                    refreshClickView(sq);
                    isBranchDialogShow = false;
                })
                .show();

    }

    /**
     * Single-choice callback of the region dialog, reached through RegionSelectListener with what
     * selectRegion captured: the preselected index, the region names, and the province-region and
     * market questions' ids and answers.
     */
    boolean onRegionSelected(int finalSelectIndex, List itemList, String provinceRegionSQId, String provinceRegionSQAnswer,
                             String marketRegionSQId, String marketRegionSQAnswer, MaterialDialog dialog, View itemView,
                             int which, CharSequence text) {
        // Stores the chosen name and clears the levels below: a big-region choice clears province
        // and market, a province choice clears market. The reset is applied to this activity's
        // rows and to template rows with is_template and is_use_last_answer "1", and only when
        // those levels had answers.
        if (which >= 0 && which != finalSelectIndex) {
            // The question is taken from currentQuestionIndex, not from the dialog, so that index
            // must not change while the dialog is open.
            SmartQuestion currentSQ = currentQuestionList.get(currentQuestionIndex);
            if (!qIdIndexMap.containsKey(currentSQ.getQuestion_id())) return false;
            int index = qIdIndexMap.get(currentSQ.getQuestion_id());
            if (index >= currentQuestionList.size()) return false;
            String region = (String) itemList.get(which);
            currentSQ.setString_answer(region);
            currentSQ.setIs_answer(true);
            currentSQ.saveThrows();
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(currentSQ);
            // 区域问题处理
            SmartQuestion updateSQ0 = new SmartQuestion();
            // setToDefault marks these columns so that updateAll writes their default values to
            // the matching rows.
            updateSQ0.setToDefault("is_answer");
            updateSQ0.setToDefault("string_answer");

            SmartQuestion updateSQ1 = new SmartQuestion();
            updateSQ1.setToDefault("is_answer");
            updateSQ1.setToDefault("string_answer");
            if ("mengniu_big_region".equals(currentSQ.getPoi_property())) {
                if (!TextUtils.isEmpty(provinceRegionSQAnswer) ||
                        !TextUtils.isEmpty(marketRegionSQAnswer)) {
                    // Two updates: this activity's copies, then the template copies set to reuse
                    // the last answer.
                    updateSQ0.updateAll("task = ? and activity_id = ? and question_id in (?,?)",
                            currentSQ.getTask(), activityId, provinceRegionSQId, marketRegionSQId);
                    updateSQ0.updateAll("task = ? and question_id in (?,?) and is_template = ? and is_use_last_answer = ? ",
                            currentSQ.getTask(), provinceRegionSQId, marketRegionSQId, "1", "1");
                }
            } else if ("mengniu_province_region".equals(currentSQ.getPoi_property())) {
                if (!TextUtils.isEmpty(marketRegionSQAnswer)) {
                    updateSQ0.updateAll("task = ? and activity_id = ? and question_id = ?",
                            currentSQ.getTask(), activityId, marketRegionSQId);
                    updateSQ0.updateAll("task = ? and question_id = ? and is_template = ? and is_use_last_answer = ? ",
                            currentSQ.getTask(), marketRegionSQId, "1", "1");
                }
            }
            // A required answer under a folded parent with shown children changes that parent's
            // remaining count, so the whole page is reloaded instead of redrawing single rows.
            if (qIdIndexMap.containsKey(currentSQ.getQuestion_id()) && qIdIndexMap.containsKey(currentSQ.getParent_question())) {
                int parentSQIndex = qIdIndexMap.get(currentSQ.getParent_question());
                if (parentSQIndex < currentQuestionList.size()) {
                    SmartQuestion parentSQ = currentQuestionList.get(parentSQIndex);
                    if (currentSQ.isNeed_answer() && parentSQ.isHave_need_show_children() && !parentSQ.is_unfold_children()) {
                        refreshSQsData();
                        dialog.dismiss();
                        return true;
                    }
                }
            }
            // Otherwise the on-screen rows are patched: this row is redrawn and the lower-level
            // rows are cleared in memory to match the database.
            smartQuestionAdapter.notifyItemChanged(index);
            // Any choice other than a market clears the market row on screen.
            if (!"mengniu_market".equals(currentSQ.getPoi_property())) {
                if (!TextUtils.isEmpty(marketRegionSQAnswer) && qIdIndexMap.containsKey(marketRegionSQId)) {
                    int i = qIdIndexMap.get(marketRegionSQId);
                    if (i >= 0 && i < currentQuestionList.size()) {
                        SmartQuestion smartQuestion = currentQuestionList.get(i);
                        smartQuestion.setIs_answer(false);
                        smartQuestion.setString_answer(null);
                        smartQuestionAdapter.notifyItemChanged(i);
                    }
                }
            }
            // A big-region choice also clears the province row on screen.
            if ("mengniu_big_region".equals(currentSQ.getPoi_property())) {
                if (!TextUtils.isEmpty(provinceRegionSQAnswer) && qIdIndexMap.containsKey(provinceRegionSQId)) {
                    int i = qIdIndexMap.get(provinceRegionSQId);
                    if (i >= 0 && i < currentQuestionList.size()) {
                        SmartQuestion smartQuestion = currentQuestionList.get(i);
                        smartQuestion.setIs_answer(false);
                        smartQuestion.setString_answer(null);
                        smartQuestionAdapter.notifyItemChanged(i);
                    }
                }
            }
            // The page total is recounted after the rows have been patched.
            setPageAnswerStatus();
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private List<String> getRegionList(SmartQuestion sq, SmartQuestion bigRegionSQ, SmartQuestion provinceRegionSQ, SmartQuestion markerRegionSQ) {
        // Returns names for the tapped level: all big regions; the province regions under the
        // chosen big region; or the markets under the chosen big region and province. It returns
        // null when a level above is unanswered (after a toast and a scroll to that question) or
        // for an unknown property, and an empty list when a name matches nothing.
        List<String> itemList = new ArrayList<>();
        // The big-region level needs no other answer; every cached region name is offered.
        if ("mengniu_big_region".equals(sq.getPoi_property())) {
            for (BigRegion bigRegion : bigRegionList) {
                itemList.add(bigRegion.name);
            }
        } else if ("mengniu_province_region".equals(sq.getPoi_property())) {
            String bigRegion = null;
            // The level above is read from string_answer for string_blank or from the selected
            // branch's label for single; a single question with no selected branch returns null
            // without a toast.
            if (bigRegionSQ.getType().equals("string_blank")) {
                bigRegion = bigRegionSQ.getString_answer();
            } else if (bigRegionSQ.getType().equals("single")) {
                Branch branch = DataSupport.where("smartquestion_id = ? and selected = ?", bigRegionSQ.getId() + "", "1").findLast(Branch.class);
                if (branch == null) return null;
                bigRegion = branch.getDisplay_value();
            }
            // With no big region chosen, the list scrolls to the big-region question when it is on
            // this page.
            if (TextUtils.isEmpty(bigRegion)) {
                refreshClickView(sq);
                Toast.makeText(getContext(), "请先选择大区", Toast.LENGTH_SHORT).show();
                if (qIdIndexMap.containsKey(bigRegionSQ.getQuestion_id())) {
                    int index = qIdIndexMap.get(bigRegionSQ.getQuestion_id());
                    rvQuestions.scrollToPosition(index);
                }
                return null;
            }
            // Only the first region with a matching name is used.
            for (BigRegion region : bigRegionList) {
                if (region.name.equals(bigRegion)) {
                    for (BigRegion.ProvinceRegion provinceArea : region.province_regions) {
                        itemList.add(provinceArea.name);
                    }
                    break;
                }
            }
        } else if ("mengniu_market".equals(sq.getPoi_property())) {
            String bigRegion = null;
            if (bigRegionSQ.getType().equals("string_blank")) {
                bigRegion = bigRegionSQ.getString_answer();
            } else if (bigRegionSQ.getType().equals("single")) {
                Branch branch = DataSupport.where("smartquestion_id = ? and selected = ?", bigRegionSQ.getId() + "", "1").findLast(Branch.class);
                if (branch == null) return null;
                bigRegion = branch.getDisplay_value();
            }
            if (TextUtils.isEmpty(bigRegion)) {
                refreshClickView(sq);
                Toast.makeText(getContext(), "请先选择大区", Toast.LENGTH_SHORT).show();
                if (qIdIndexMap.containsKey(bigRegionSQ.getQuestion_id())) {
                    int index = qIdIndexMap.get(bigRegionSQ.getQuestion_id());
                    rvQuestions.scrollToPosition(index);
                }
                return null;
            }

            // Markets need both upper levels, read the same way as the big region.
            String provinceRegion = null;
            if (provinceRegionSQ.getType().equals("string_blank")) {
                provinceRegion = provinceRegionSQ.getString_answer();
            } else if (provinceRegionSQ.getType().equals("single")) {
                Branch branch = DataSupport.where("smartquestion_id = ? and selected = ?", provinceRegionSQ.getId() + "", "1").findLast(Branch.class);
                if (branch == null) return null;
                provinceRegion = branch.getDisplay_value();
            }
            if (TextUtils.isEmpty(provinceRegion)) {
                refreshClickView(sq);
                Toast.makeText(getContext(), "请先选择省区", Toast.LENGTH_SHORT).show();
                if (qIdIndexMap.containsKey(provinceRegionSQ.getQuestion_id())) {
                    int index = qIdIndexMap.get(provinceRegionSQ.getQuestion_id());
                    rvQuestions.scrollToPosition(index);
                }
                return null;
            }
            // A matching province without markets adds nothing, which leads to an empty list.
            for (BigRegion bigRegionItem : bigRegionList) {
                if (bigRegionItem.name.equals(bigRegion)) {
                    for (BigRegion.ProvinceRegion provinceItem : bigRegionItem.province_regions) {
                        if (provinceRegion.equals(provinceItem.name) && provinceItem.markets != null) {
                            for (BigRegion.ProvinceRegion.Market marker : provinceItem.markets) {
                                itemList.add(marker.name);
                            }
                            break;
                        }
                    }
                }
            }
        } else return null;
        return itemList;
    }

    private void selectCustomer() {
        // The customer dialog returns the chosen name in msg.obj; the question is looked up when
        // the result arrives.
        SSZQDialogView.showSelectCustomerDialog(getActivity(), new Handler(msg -> {
            SmartQuestion currentSQ = currentQuestionList.get(currentQuestionIndex);
            if (!qIdIndexMap.containsKey(currentSQ.getQuestion_id())) return false;
            int index = qIdIndexMap.get(currentSQ.getQuestion_id());
            if (index >= currentQuestionList.size()) return false;
            // The background is restored before the null check, so closing without a choice still
            // resets the row.
            refreshClickView(currentSQ);
            String customer = (String) msg.obj;
            // A null result means no customer was chosen and the answer stays unchanged.
            if (customer == null) {
                return false;
            }
            currentSQ.setString_answer(customer);
            currentSQ.setIs_answer(true);
            currentSQ.saveThrows();
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(currentSQ);
            // As in onRegionSelected, a required answer under a folded parent with shown children
            // reloads the whole page instead of redrawing one row.
            if (qIdIndexMap.containsKey(currentSQ.getQuestion_id()) && qIdIndexMap.containsKey(currentSQ.getParent_question())) {
                int parentSQIndex = qIdIndexMap.get(currentSQ.getParent_question());
                if (parentSQIndex < currentQuestionList.size()) {
                    SmartQuestion parentSQ = currentQuestionList.get(parentSQIndex);
                    if (currentSQ.isNeed_answer() && parentSQ.isHave_need_show_children() && !parentSQ.is_unfold_children()) {
                        refreshSQsData();
                        return false;
                    }
                }
            }
            smartQuestionAdapter.notifyItemChanged(index);
            setPageAnswerStatus();
            return false;
        }));
    }
}
