/*
 * Drives the answering (or preview) screen for one visit activity: it loads the activity's
 * root-level questions, builds one SmartQuestionsFragment per question in a swipeable pager, and
 * keeps a horizontal header strip on the same page. initVariables allocates the lists and loads
 * the UserActivity record. initViews hands those lists by reference to the two adapters, and
 * loadData fills them, so the three must run in that order. Fragments report unanswered counts
 * through a shared listener, which updates the page status text and stamps answer times on the
 * record. Subclasses supply findNewStore and can set isChildPage.
 */
package com.galdelio.sszq.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.MViewPager;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.PageSmartQuestionAdapter;
import com.galdelio.sszq.common.adapters.question.SmartQuestionHeaderAdapter;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.fragments.question.SmartQuestionsFragment;
import com.galdelio.sszq.common.localData.FormulaDBHelper;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * 拜访任务问题作答类
 * 子页和父页面统一使用这个类
 */
public abstract class SSZQSmartQuestionsAnswerActivity extends SSZQBaseActivity {

    /**
     * Request code for the photo preview screen; onActivityResult matches it to read back the last
     * viewed photo index.
     */
    private static final int TO_PREVIEW_PHOTO = 0x65;

    /**
     * Keys for intent extras and saved-state entries; USE_TYPE's value is the same "userType"
     * literal that onSaveInstanceState writes.
     */
    public static final String TITLE_POSITION = "titlePosition";
    public static final String USE_TYPE = "userType";
    public static final String MUST_SHOW_QUESTION_ID = "mustShowQuestionId";
    public static final String IS_CHILD_PAGE = "isChildPage";

    /**
     * Values of the USE_TYPE extra; anything other than NORMAL turns on find-new-store mode
     * through isFindNewStore.
     */
    public static final int NORMAL = 0x1;
    public static final int OLD_FIND_NEW_STORE = 0x2;
    public static final int NEW_FIND_NEW_STORE = 0x3;

    //用来判断是预览还是作答
    protected boolean isPreview;
    //用来判断是否为作答评估任务
    protected boolean isEvaluate;
    //标题位置
    protected int titlePosition;
    /**
     * Holds one fragment per titleList entry at the same index, which the pager adapter, the
     * page-select handler and loadData all depend on.
     */
    protected List<SmartQuestionsFragment> fragmentList;
    /**
     * Holds root-level questions ordered by sort_index; the header adapter holds this same
     * instance, so it is filled in place rather than replaced.
     */
    protected List<SmartQuestion> titleList;
    protected UserActivity ua;
    /**
     * Not assigned in this class, so it stays false unless a subclass sets it; it selects the
     * layer-tag count query, the formula pass in back(), and whether onDestroy posts the 5-second
     * interval.
     */
    protected boolean isChildPage;

    protected boolean isFindNewStore;
    protected int useType;
    /**
     * Comes from the photo quality size, falling back to 150 when quality is missing or its size
     * is 0; it is passed to the camera and to every fragment.
     */
    protected int photoMaxSize;
    /**
     * Handed only to the fragment at titlePosition and then cleared, so it is delivered once.
     */
    protected String mustShowQuestionId;
    protected String activityId;
    /**
     * Set to one third of the screen height, e.g. a 1920 px tall screen gives 640.
     */
    protected int keyHeight;

    LinearLayout llMain;
    TextView tvComplete;
    ImageView ivBack;

    RecyclerView rvHeader;
    SmartQuestionHeaderAdapter headerAdapter;
    MViewPager mViewPager;
    PageSmartQuestionAdapter pageSmartQuestionAdapter;
    TextView tvCurrentPageStatus;

    LinearLayout llBottom;
    ImageView ivPreviewPhotos, ivTakePhoto;


    /**
     * titleList and fragmentList are allocated here because initViews passes them to the adapters
     * by reference.
     */
    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        titleList = new ArrayList<>();
        activityId = getIntent().getStringExtra("activity_id");
        isPreview = getIntent().getBooleanExtra("isPreview", false);
        isEvaluate = getIntent().getBooleanExtra("isEvaluate", false);
        useType = getIntent().getIntExtra(USE_TYPE, NORMAL);
        if (useType != NORMAL) {
            isFindNewStore = true;
        }

        titlePosition = getIntent().getIntExtra(TITLE_POSITION, 0);

        mustShowQuestionId = getIntent().getStringExtra(MUST_SHOW_QUESTION_ID);
        fragmentList = new ArrayList<>();
        ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);

        // Returns at once when the record is missing, since every later step reads ua.
        if (ua == null) {
            finish();
            return;
        }
        // For example, a quality size of 300 gives 300, while a size of 0 or no quality gives 150.
        photoMaxSize = (ua.getPhoto_quality() != null && ua.getPhoto_quality().getSize() != 0) ?
                ua.getPhoto_quality().getSize() : 150;
        // Creates the activity's photo directory if needed and requests finish when mkdirs fails.
        if (ua.getFileDir() != null) {
            File f = new File(ua.getFileDir());
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    finish();
                }
            }
        }
        keyHeight = ScreenUtil.getScreenHeight(mContext) / 3;
        // Asks listeners for a 30 000 ms interval while answering; onDestroy posts 5000 ms for
        // non-child pages.
        OtherEvent otherEvent = new OtherEvent<>("change_position_interval", (long) 30 * 1000);
        EventBus.getDefault().post(otherEvent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // On recreation the saved bundle overrides the intent values, but useType is read from the
        // intent again.
        if (savedInstanceState != null) {
            activityId = savedInstanceState.getString("activity_id");
            isPreview = savedInstanceState.getBoolean("isPreview", false);
            isEvaluate = savedInstanceState.getBoolean("isEvaluate", false);
            useType = getIntent().getIntExtra(USE_TYPE, NORMAL);
            if (useType != NORMAL) {
                isFindNewStore = true;
            }
            titlePosition = savedInstanceState.getInt(TITLE_POSITION, 0);
            mustShowQuestionId = savedInstanceState.getString(MUST_SHOW_QUESTION_ID);
        }
        setContentView(R.layout.act_smart_questions_answer);

        llMain = (LinearLayout) findViewById(R.id.llMain);
        tvComplete = (TextView) findViewById(R.id.tvComplete);
        // In find-new-store mode this delegates to the subclass; otherwise it runs the same back()
        // path as the hardware back key.
        tvComplete.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                if (isFindNewStore) {
                    findNewStore();
                } else {
                    back();
                }
            }
        });
        tvCurrentPageStatus = (TextView) findViewById(R.id.tvCurrentPageStatus);
        //title头布局
        rvHeader = (RecyclerView) findViewById(R.id.rvHeader);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SSZQSmartQuestionsAnswerActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvHeader.setLayoutManager(layoutManager);
        headerAdapter = new SmartQuestionHeaderAdapter(mContext, titleList);
        rvHeader.setAdapter(headerAdapter);
        rvHeader.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Tapping a header item moves the pager, and onPageSelected then syncs the header
        // highlight back.
        headerAdapter.setOnItemClickListener((itemView, position) -> mViewPager.setCurrentItem(position));

        mViewPager = (MViewPager) findViewById(R.id.mViewPager);
        pageSmartQuestionAdapter = new PageSmartQuestionAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(pageSmartQuestionAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Hides the soft keyboard on any page movement so it does not carry over to the
                // next page.
                inputMethodManager.hideSoftInputFromWindow(llMain.getWindowToken(), 0);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages whose fragment does not refresh in its own create step get a refresh 150
                // ms later through pageSelectHandler.
                if (!fragmentList.get(position).isRefreshInCreateView) {
                    Message msg = pageSelectHandler.obtainMessage();
                    msg.what = 0;
                    msg.arg1 = position;
                    pageSelectHandler.sendMessageDelayed(msg, 150);
                }
                // Keeps titlePosition, the header highlight and the header scroll on the same
                // index.
                titlePosition = position;
                headerAdapter.clickItem(position);
                rvHeader.scrollToPosition(titlePosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(SSZQSmartQuestionsAnswerActivity.this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        ivPreviewPhotos = (ImageView) findViewById(R.id.ivPreviewPhotos);
        ivPreviewPhotos.setOnClickListener(v -> toPreviewPhotos());
        ivTakePhoto = (ImageView) findViewById(R.id.ivTakePhoto);
        // Preview mode removes the whole camera row instead of only disabling the button.
        if (isPreview) {
            ((View) ivTakePhoto.getParent()).setVisibility(View.GONE);
        } else {
            ivTakePhoto.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    // The camera gets the same directory fallback as the fragments, so new photos
                    // land where the preview screen looks.
                    Intent intent = new Intent(mContext, CustomCameraActivity.class);
                    intent.putExtra("file_dir", ua.getFileDir() != null ? ua.getFileDir() : SSZQBaseApplication.BASE_PICS);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("photo_size", photoMaxSize);
                    intent.putExtra("is_create_price_row", false);
                    intent.putExtra("most_take_photo_number", 10000);
                    startActivity(intent);
                }
            });
        }
        // Find-new-store mode relabels the complete button as submit, shows a back arrow that
        // finishes directly, and hides the camera.
        if (isFindNewStore) {
            tvComplete.setText(R.string.submit);
        }
        if (isFindNewStore) {
            ivBack = (ImageView) findViewById(R.id.ivBack);
            ((View) ivBack.getParent()).setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(v -> finish());
            ((View) ivTakePhoto.getParent()).setVisibility(View.GONE);
        }
        // Evaluate mode runs last, so its back label wins even when find-new-store mode also set
        // submit.
        if (isEvaluate) {
            tvComplete.setText(R.string.back);
            ((View) ivTakePhoto.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes only if the page is still current when the delayed message arrives. E.g. a swipe
     * to page 2 and then to page 3 within 150 ms: the message for 2 sees titlePosition 3 and does
     * nothing.
     */
    private Handler pageSelectHandler = new Handler(msg -> {
        if (titlePosition == msg.arg1) {
            fragmentList.get(titlePosition).refreshSQsData();
        }
        return false;
    });

    @Override
    public void loadData() {
        // Needs initViews first, since initTitleData notifies headerAdapter and the end of this
        // method notifies the pager adapter.
        initTitleData();
        int l = titleList.size();
        for (int i = 0; i < l; i++) {
            SmartQuestion sq = titleList.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("task_id", ua.getTask());
            bundle.putInt("task_publish_version", ua.getTask_publish_version());
            bundle.putString("activity_id", activityId);
            bundle.putBoolean("isPreview", isPreview);
            bundle.putBoolean("isEvaluate", isEvaluate);
            bundle.putString("file_dir", ua.getFileDir() != null ? ua.getFileDir() : SSZQBaseApplication.BASE_PICS);
            bundle.putInt("photoMaxSize", photoMaxSize);
            bundle.putBoolean("isChildPage", isChildPage);
            bundle.putString("question_id", sq.getQuestion_id());
            // Only the fragment at the starting page receives mustShowQuestionId, and clearing it
            // means a later state save stores null.
            if (i == titlePosition && !TextUtils.isEmpty(mustShowQuestionId)) {
                bundle.putString("mustShowQuestionId", mustShowQuestionId);
                mustShowQuestionId = null;
            }
            if (ua.getPoi() != null) {
                bundle.putStringArrayList("brands", (ArrayList) ua.getPoi().getBrands());
            }
            //循环添加fragment
            SmartQuestionsFragment fragment = new SmartQuestionsFragment();
            fragment.setArguments(bundle);
            // All fragments share one listener, so whichever reports last sets the status text.
            fragment.setAnswerStatusListener(listener);
            fragmentList.add(fragment);
        }
        pageSmartQuestionAdapter.notifyDataSetChanged();
        // Page 0 is the pager's default, so only a non-zero position needs an explicit move, which
        // also fires onPageSelected.
        if (titlePosition != 0) {
            mViewPager.setCurrentItem(titlePosition);
        }
    }

    /**
     * Picks one of two photo sources: if any UploadFile row exists for the activity, only its id
     * is passed; otherwise keys of TakePhotoObject rows matched on serveractivityid are sent, and
     * an empty result shows a toast with no launch.
     */
    private void toPreviewPhotos() {
        Intent intent = new Intent(this, PreviewPhotosActivity.class);
        intent.putExtra("file_dir", ua.getFileDir() != null ? ua.getFileDir() : SSZQBaseApplication.BASE_PICS);
        boolean isExist = DataSupport.isExist(UploadFile.class, "activity_id = ?", ua.getActivity_id());
        if (isExist) {
            intent.putExtra("activity_id", ua.getActivity_id());
        } else {
            ArrayList<String> fileKeyList = new ArrayList<>();
            List<TakePhotoObject> photoList1 = DataSupport.where("serveractivityid = ?", ua.getActivity_id())
                    .find(TakePhotoObject.class);
            for (TakePhotoObject object : photoList1) {
                fileKeyList.add(object.getKey());
            }
            if (fileKeyList.size() == 0) {
                showToast(getString(R.string.this_ua_without_photo));
                return;
            }
            intent.putStringArrayListExtra("fileKeyList", fileKeyList);
        }
        // Reopens at the index the preview screen last reported through onActivityResult.
        intent.putExtra("currentPosition", previewPhotoIndex);
        intent.putExtra("isPreview", isPreview);
        startActivityForResult(intent, TO_PREVIEW_PHOTO);
    }

    /**
     * Appends to the shared list rather than replacing it, then notifies the header adapter that
     * holds it.
     */
    protected void initTitleData() {
        List<SmartQuestion> list = DataSupport.where("activity_id = ? and parent_question is null", activityId)
                .order("sort_index")
                .find(SmartQuestion.class);
        titleList.addAll(list);
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * One overload passes a question id with -1 so the count is queried; the other passes a ready
     * count with the string "null", which is ignored because count is not -1.
     */
    private SmartQuestionsFragment.AnswerStatusListener listener = new SmartQuestionsFragment.AnswerStatusListener() {
        @Override
        public void updateStatus(String rootParentSQId) {
            setPageAnswerStatus(rootParentSQId, -1);
        }

        @Override
        public void updateStatus(int size) {
            setPageAnswerStatus("null", size);
        }
    };


    /**
     * A count of -1 means the count is queried from the database; the method returns early only
     * when the id is null and the count is -1.
     */
    public void setPageAnswerStatus(String rootQuestionId, int count) {
        if (rootQuestionId == null && count == -1) {
            return;
        }
        int unAnswerCount;
        if (count != -1) {
            unAnswerCount = count;
        } else {
            // A child page matches the id anywhere inside layer_id_tag through LIKE; a root page
            // matches root_question_id exactly. Both count shown, required, unanswered, writable
            // questions that are not only_show, with flags stored as "1"/"0".
            if (isChildPage) {
                unAnswerCount = DataSupport.where("activity_id = ? and layer_id_tag like ? and type<>? and need_show = ? and need_answer = ? and is_answer = ? " +
                                "and is_readonly = ?",
                        activityId,
                        "%" + rootQuestionId + "%",
                        "only_show",
                        "1",
                        "1",
                        "0",
                        "0")
                        .count(SmartQuestion.class);
            } else {
                unAnswerCount = DataSupport.where("activity_id = ? and root_question_id = ? and type<>? and need_show = ? and need_answer = ? and is_answer = ? " +
                                "and is_readonly = ?",
                        activityId,
                        rootQuestionId,
                        "only_show",
                        "1",
                        "1",
                        "0",
                        "0")
                        .count(SmartQuestion.class);
            }
        }
        SpannableStringBuilder style;
        // With 3 unanswered, the text is the un_complete prefix plus the description formatted
        // with 3; the prefix and the first occurrence of "3" in the whole text are coloured red.
        if (unAnswerCount > 0) {
            style = new SpannableStringBuilder(getString(R.string.un_complete) + getString(R.string.sqs_of_page_un_complete_description,
                    unAnswerCount));
            style.setSpan(new ForegroundColorSpan(Color.RED), 0, getString(R.string.un_complete).length(), Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            String countStr = String.valueOf(unAnswerCount);
            style.setSpan(new ForegroundColorSpan(Color.RED), style.toString().indexOf(countStr), style.toString().indexOf(countStr) +
                    countStr.length(), Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // With nothing left, the complete description gets a fixed one-character green span.
            style = new SpannableStringBuilder(getString(R.string.sqs_of_page_complete_description));
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_green)), 3, 4, Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }
        tvCurrentPageStatus.setText(style);
        // Reloads the record if it is not held, recomputing photoMaxSize with the same 150
        // fallback.
        if (ua == null) {
            ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
            if (ua != null) {
                photoMaxSize = (ua.getPhoto_quality() != null && ua.getPhoto_quality().getSize() != 0) ?
                        ua.getPhoto_quality().getSize() : 150;
            }
        }
        if (ua == null) {
            finish();
            return;
        }
        // Only real answering stamps times: the start is set once while still 0, and the end moves
        // to the current server time on every status update before saving.
        if (!isEvaluate && !isPreview) {
            if (ua.getStart_answer_time() == 0) {
                ua.setStart_answer_time(SSZQBaseApplication.serverTime);
            }
            ua.setEnd_answer_time(SSZQBaseApplication.serverTime);
            ua.saveThrows();
        }
    }

    protected abstract void findNewStore();

    /**
     * In find-new-store mode the key falls through to default handling; otherwise back() runs and
     * the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果是从找到新店进入的不许要执行返回
            if (!isFindNewStore) {
                back();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A child page that is not in preview shows a blocking dialog and recomputes formula questions
     * on a worker thread. It then returns through a handler created here on the UI thread to clear
     * the child-page flag, save, set RESULT_OK and finish.
     */
    private void back() {
        if (isChildPage) {
            if (isPreview) {
                finish();
            } else {
                safePd.show();
                Handler handler = new Handler(msg -> {
                    safePd.dismiss();
                    ua.setInChildPage(false);
                    ua.save();
                    setResult(Activity.RESULT_OK);
                    finish();
                    return false;
                });
                new Thread(() -> {
                    //子页退出之前需要执行所有公式题目
                    List<SmartQuestion> list = SmartQuestionDBHelper.getInstance().getNeedOperationFormulaQuestions(activityId);
                    FormulaDBHelper.getInstance().operationFormulasBySQList(list);
                    handler.sendEmptyMessage(0);
                }).start();
            }

        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Child pages post nothing, leaving the 30-second interval in place.
        if (!isChildPage) {
            OtherEvent otherEvent = new OtherEvent<>("change_position_interval", 5000L);
            EventBus.getDefault().post(otherEvent);
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * Starts at 0 and is updated only by a successful return from the preview screen.
     */
    private int previewPhotoIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, or a preview result that is not OK, goes to the base class unchanged.
        if (requestCode == TO_PREVIEW_PHOTO && resultCode == RESULT_OK) {
            previewPhotoIndex = data.getIntExtra("currentPosition", 0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the values initViews restores after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("activity_id", activityId);
        outState.putBoolean("isPreview", isPreview);
        outState.putBoolean("isEvaluate", isEvaluate);
        outState.putInt("userType", useType);
        outState.putInt(TITLE_POSITION, titlePosition);
        outState.putString(MUST_SHOW_QUESTION_ID, mustShowQuestionId);
    }

}
