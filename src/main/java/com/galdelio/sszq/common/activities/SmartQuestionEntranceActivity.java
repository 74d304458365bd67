/*
 * Runs the entry screen of a questionnaire for one user activity. It reads the activity record
 * from the local database on a background thread. It then makes sure the question structure and
 * formulas exist locally, downloading them or copying them from a task template when they don't,
 * and lists the top-level question groups with their counts of unanswered required questions.
 * Tapping a group opens the answer screen, and a successful return from it triggers a recount.
 * Depending on the intent flags and the record status, the bottom button submits the answers,
 * reopens a submitted record for editing, or opens a rating popup. Background threads pass results
 * to the main thread through Handlers, and shared flags such as isRefreshingSQData, isReturn and
 * isGetResult stop work from being repeated.
 */
package com.galdelio.sszq.common.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.FileUtil;
import com.galdelio.common.util.ListUtil;
import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.InScrollViewGridView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.SmartQuestionGroupAdapter;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Formula;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.FormulaDBHelper;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.CrashHandler;
import com.galdelio.sszq.common.utils.RouteUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.EvaluateUserActivityPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonObject;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/*
* 智能问卷入口页面
* */
public class SmartQuestionEntranceActivity extends SSZQBaseActivity {

    /**
     * Intent extra key for the earlier rating level. When the extra is absent, initVariables
     * stores the text none, and the value is passed to the rating popup before each display.
     */
    public static final String EVALUATE_LEVEL = "evaluate_level";

    /**
     * Intent extra key for the earlier rating comment. It is passed to the rating popup as read
     * and may be null.
     */
    public static final String EVALUATE_COMMENT = "evaluate_comment";

    /**
     * Result code set just before finishing after a successful submit, in the two package names
     * that return to their caller instead of opening the record list.
     */
    public static final int SUBMIT_UA_SUCCESS = 999;

    /**
     * Request code used for both the answer screen and the child-question screen. onActivityResult
     * recounts only when this code comes back with -1 (RESULT_OK).
     */
    private static final int TO_ANSWER_PAGE = 1;

    /**
     * Intent extra key that puts the screen into rating mode. The same key is forwarded to the
     * answer screen so that screen opens in the same mode.
     */
    public static final  String IS_EVALUATE = "isEvaluate";

    /**
     * Overlay that is made visible while the rating popup is shown and hidden by the popup's
     * dismiss listener.
     */
    View mask;
    InScrollViewGridView gvGroups;
    SmartQuestionGroupAdapter adapter;
    /**
     * Top-level questions shown as group cells. The adapter was built on this list, so
     * refreshGridView clears and refills it in place rather than replacing the reference.
     */
    private List<SmartQuestion> groupSQList = new ArrayList<>();
    TextView tvVersion;

    TextView tvBack;
    TextView tvTitle;
    TextView tvRight;


    /**
     * Polling starts with this set to true. It is set to false just before each status request and
     * back to true by any reply that is not a confirmed submit, so at most one request is
     * outstanding at a time.
     */
    private boolean isReturn;//判断是否返回，用于计时器来访问服务器查看状态时，确认是否跳转页面。
    /**
     * Cached activity record. It stays null until the thread in loadData or refreshGridView reads
     * it, so click handlers that dereference it depend on that load having finished.
     */
    private UserActivity ua;
    private String activityId;
    private boolean isPreview;//是否仅仅预览
    private boolean isEvaluate;//是否进入的评价页面
    /**
     * Current rating level. sendEvaluate updates it after the server accepts a new rating, and
     * showEvaluatePopupWindow hands it to the popup.
     */
    private String mEvaluateLevel;
    private String mEvaluateComment;
    EvaluateUserActivityPopupWindow evaluatePopupWindow;
    /**
     * Built on the first popup display and reused afterwards. It receives the popup result as a
     * JsonObject in message 0.
     */
    private Handler evaluateHandler;
    /**
     * Re-entry guard. A refresh requested while another is still running returns at once, and only
     * the handler that applies the result clears the flag.
     */
    private boolean isRefreshingSQData;
    /**
     * Lets dataUpdated run its body once per screen, because both the submit response and the
     * status poll can call it.
     */
    private boolean isGetResult;
    TextView tvConfirm;
    /**
     * Set by resetTask, so that the refresh after the download shows a success toast and clears
     * the flag.
     */
    private boolean isResetTask;

    /**
     * Set after a successful redo, so that the next loadData result shows a toast once and clears
     * the flag.
     */
    private boolean redoSuccess;


    @Override
    public void initVariables() {
        // An activity id is required. Without it the screen finishes, but finish only schedules
        // the close, so the reads below still run.
        activityId = getIntent().getStringExtra("activity_id");
        if (TextUtils.isEmpty(activityId)){
            finish();
        }
        isPreview = getIntent().getBooleanExtra("isPreview",false);
        isEvaluate = getIntent().getBooleanExtra(IS_EVALUATE,false);
        mEvaluateLevel = getIntent().getStringExtra(EVALUATE_LEVEL);
        if (mEvaluateLevel == null){
            mEvaluateLevel = "none";
        }
        mEvaluateComment = getIntent().getStringExtra(EVALUATE_COMMENT);
        // Non-cancelable progress dialog shared by all loading and submitting paths. Each path
        // dismisses it on success or failure, either directly or through its observer.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_smart_question_entrance);
        mask = findViewById(R.id.mask);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // In rating mode the button does nothing but open the rating popup.
                if (isEvaluate){
                    showEvaluatePopupWindow();
                    return;
                }
                // While the record is being answered, a submit happens only after the unanswered
                // check passes and the user confirms in a second dialog.
                if ("answering".equals(ua.getStatus())){
                    // isCanSubmit shows its own prompt when something is left unanswered, so
                    // returning here needs no further message.
                    if(!isCanSubmit()){
                        return;
                    }
                    SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_prompt, null,
                        getString(R.string.are_you_sure_to_submit),
                        getString(R.string.let_me_think_2),getString(R.string.submit),false,true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // Message 2 from the prompt dialog stands for its right-hand button,
                            // labelled submit here. Any other code leaves the record as it is.
                            if (message.what == 2){
                                if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")){
                                    normalSubmit();
                                }else {
                                    normalSubmit();
                                }
                            }
                            return false;
                        }
                    }));
                }else if(isCanRedo()){
                    // A submitted record can be reopened for editing only under the package name
                    // tested in isCanRedo. Confirming sends the redo request to the server.
                    SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_prompt, null,
                    "您确定要修改此次拜访记录吗?\n(递交后一小时内才可修改)",
                    getString(R.string.cancel),getString(R.string.confirm),false,true,
                    new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 2){
                                redoSQActivity();
                            }
                            return false;
                        }
                    }));
                }
            }
        });
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        gvGroups = (InScrollViewGridView) findViewById(R.id.gvGroups);
        // The tapped cell position becomes titlePosition for the answer screen, with no question
        // forced visible.
        gvGroups.setOnItemClickListener((adapterView, view, i, l) -> {
            toAnswerPage(i,null);
        });
        adapter = new SmartQuestionGroupAdapter(this,groupSQList);
        gvGroups.setAdapter(adapter);
        tvRight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        // The refetch button in the header is set up only when the user can answer, that is
        // outside preview and rating mode.
        if (!isPreview&&!isEvaluate){
            tvRight.setText(getString(R.string.get_again));
            tvRight.setTextColor(ContextCompat.getColor(this,android.R.color.black));
            tvRight.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_prompt, getString(R.string.get_again_title),
                        getString(R.string.get_again_prompt),
                        getString(R.string.cancel),getString(R.string.confirm),false,true,new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 2){
                                // resetTask deletes the local question copies and the template,
                                // then downloads the structure again.
                                resetTask();
                            }
                            return false;
                        }
                    }));
                }
            });
        }
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The sales upload button shows only under this one package name. Its click reads the poi
        // id from ua, so it relies on loading having finished.
        if ("com.galdelio.shunshouzhuanqian_pro".equals(SSZQBaseApplication.currentPackage)) {
            //最下方的上传销售额按钮
            TextView tvUploadSale = (TextView) findViewById(R.id.tvUploadSale);
            tvUploadSale.setVisibility(View.VISIBLE);
            tvUploadSale.setOnClickListener(v -> {
                Intent intent = RouteUtil.getRouteIntent("KaiYunSKUActivity");
                intent.putExtra("poi_id",ua.getPoi_id());
                startActivity(intent);
            });
        }
    }

    @Override
    public void loadData() {
        // Shown here and dismissed by refreshGridView's handler, or by the download failure path
        // when the structure must be fetched.
        safePd.show();
        // Runs on the main thread after the background load. Message 0 means the structure must be
        // downloaded first; any other value means local data is ready to show.
        Handler handler = new Handler(msg -> {
            tvTitle.setText(ua.getTitle());
            tvVersion.setText(MessageFormat.format("{0}{1}",getString(R.string.version_name),ua.getTask_publish_version()));
            // For the two named packages, the bottom button depends on mode: rating label,
            // answering label, edit label for a redoable submitted record, otherwise the bar is
            // hidden. Other packages show the bar only while answering.
            if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")||SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
                //拜访预览
                if (isEvaluate){//预览评价页面
                    tvConfirm.setText(R.string.i_want_to_evaluate);
                    tvConfirm.setBackgroundResource(R.drawable.button_color_green);
                }else if (ua.getStatus().equals("answering")) {
                    tvConfirm.setText(R.string.complete_store_survey);
                }else if (isCanRedo()){
                    tvConfirm.setText("修改拜访记录");
                }else {
                    findViewById(R.id.llBottom).setVisibility(View.GONE);
                }
            }else {
                //自由拜访
                if (ua.getStatus().equals("answering")){
                    findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.llBottom).setVisibility(View.GONE);
                }
            }
            if (msg.what == 0){
                //问卷结构数据未下载，下载解析问卷结构数据
                getSmartQuestionDataForServer(ua.getTask(), activityId, ua.getTask_publish_version());
            }else {
                refreshGridView();
            }
            // Shows the confirmation toast once after redoSQActivity reloads the page.
            if (redoSuccess){
                redoSuccess = false;
                showToast("上报成功，您现在可以开始修改拜访记录了");
            }
            return false;
        });
        // The database reads run off the main thread. Every path that ends without an exception
        // either finishes the screen or sends exactly one message.
        new Thread(() -> {
            try {
                ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
                // A missing record or task finishes the screen without sending any message to the
                // handler.
                if (ua == null || ua.getTask() == null){
                    finish();
                    return;
                }
                // Rating mode skips the structure checks and shows whatever questions are stored
                // locally.
                if (isEvaluate){//预览评价页面
                    handler.sendEmptyMessage(1);
                    return;
                }
                //判断计算公式是否存在
                boolean isExistFormula = DataSupport.isExist(Formula.class, "task = ? and task_publish_version = ? ", ua.getTask(), ua.getTask_publish_version() + "");
                if (!isExistFormula) {
                    //未下载，则数据未解析
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Counts the copies stored for this activity. If the count differs from the
                // paper's expected count, for example 0 stored against 40 expected, the copies are
                // rebuilt from the task template.
                int sqCount = DataSupport.where("task = ? and task_publish_version = ? and activity_id = ?", ua.getTask(), ua.getTask_publish_version() + "",activityId).count(SmartQuestion.class);
                if (ua.getPaper() != null && ua.getPaper().getSmart_question_count() != sqCount) {
                    //从模板读取数据到问卷
                    boolean isUseTemplate = SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate(ua.getTask(), ua.getTask_publish_version(), ua.getActivity_id());
                    // A false result from the template copy is handled like missing data, so the
                    // structure is downloaded from the server.
                    if (!isUseTemplate) {
                        //未下载，则数据未解析
                        handler.sendEmptyMessage(0);
                        return;
                    }
                }
                handler.sendEmptyMessage(1);
            }catch (Exception e){
                // Any error is reported to the crash service and shown in a dialog that asks for a
                // screenshot. No message reaches the handler in this case.
                CrashReport.postCatchedException(e);
                SSZQDialogView.showPromptDialog(this,R.drawable.bg_prompt, "请截图联系开发人员",e.getLocalizedMessage(), null, getString(R.string.confirm),false,true,null);
            }
        }).start();
    }

    /**
     * True only when ua is loaded, its status is submit, and the current package matches the one
     * named here. It returns false before loading finishes.
     */
    private boolean isCanRedo() {
        return  ua != null
                &&"submit".equals(ua.getStatus())
                &&SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu");
    }

    private void redoSQActivity() {
        //请求服务器重做问卷，成功后重新加载页面
        safePd.show();
        // On success the preview and rating flags are cleared so the reload shows the answering
        // mode, and redoSuccess makes that reload show a toast.
        SSZQUAApiImpl.getSSZQUApiImpl().redoSQActivity(ua.getTask(), ua.getActivity_id(), new SSZQObserver(mActivity,null,null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                isPreview = false;
                isEvaluate = false;
                redoSuccess = true;
                //刷新页面
                loadData();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // On failure this only hides the progress dialog, because the observer was given
                // no dialog of its own here.
                safePd.dismiss();
            }
        });

    }

    private void resetTask() {
        safePd.show();
        // Makes the refresh that follows the download show the success toast.
        isResetTask =true;
        new Thread(()->{
            // Direct SQL through this handle removes property links by id range and question rows
            // of the activity.
            SQLiteDatabase db = Connector.getDatabase();
            //判断当前活动是否已存在问卷副本
            boolean isExist = DataSupport.isExist(SmartQuestion.class, "activity_id = ?", activityId);
            if (isExist) {
                //存在
                DataSupport.deleteAll(Branch.class,"serveractivityid=?",activityId);
                DataSupport.deleteAll(TakePhotoObject.class, "serveractivityid=?", activityId);
                DataSupport.deleteAll(UploadFile.class, "activity_id=?", activityId);
                DataSupport.deleteAll(SmartQuestion.class, "activity_id=?", "\\" + activityId + "\\");
                //删除相关属性代码提升效率
                SmartQuestion firstSQ = DataSupport.where("activity_id = ?", activityId).order("sort_index")
                        .findFirst(SmartQuestion.class);
                SmartQuestion lastSQ = DataSupport.where("activity_id = ?", activityId).order("sort_index")
                        .findLast(SmartQuestion.class);
                // Property links are deleted over one id range, from the first to the last
                // question of the activity by sort_index, so the range assumes that activity's
                // question ids lie between those two.
                db.execSQL("delete from smartquestion_poi_properties where smartquestion_id >= " + firstSQ.getId() + " and smartquestion_id <= " + lastSQ.getId());
                db.execSQL("delete from smartquestion where activity_id = ?", new Object[]{activityId});
            }
            //判断当前活动是否存在模板问卷
            isExist = DataSupport.isExist(SmartQuestion.class, "task = ?", ua.getTask());
            if (isExist){
                DataSupport.deleteAll(Branch.class,"task=? and is_template = 1",ua.getTask());
                //删除相关属性代码提升效率
                SmartQuestion firstSQ = DataSupport.where("task = ? and is_template = ?", ua.getTask(),"1")
                        .order("sort_index")
                        .findFirst(SmartQuestion.class);
                SmartQuestion lastSQ = DataSupport.where("task = ? and is_template = ?", ua.getTask(),"1")
                        .order("sort_index")
                        .findLast(SmartQuestion.class);
                // Both ends are checked because the existence test above matches any question of
                // the task, while these queries match template rows only.
                if (firstSQ != null&&lastSQ != null) {
                    db.execSQL("delete from smartquestion_poi_properties where smartquestion_id >= " + firstSQ.getId() + " and smartquestion_id <= " + lastSQ.getId());
                }
                DataSupport.deleteAll(SmartQuestion.class, "task=? and is_template = 1", ua.getTask());
            }
            // This runs on the background thread. The download's success path refreshes the grid,
            // and that refresh dismisses the progress dialog.
            getSmartQuestionDataForServer(ua.getTask(), activityId, ua.getTask_publish_version());
        }).start();
    }

    /**
     * Count from the last refresh of required, shown, unanswered, writable questions that are not
     * hidden through a parent. The submit paths add one when a photo question lacks its file.
     */
    private int unAnswerCount;

    /**
     * Returns true when the count is zero. Otherwise it finds the first unanswered question by
     * sort_index, offers to jump to it and returns false; if no such row exists despite a positive
     * count, it returns true.
     */
    private boolean isCanSubmit() {
        if (unAnswerCount > 0){
            SmartQuestion unAnswerQ = DataSupport.where("activity_id = ? and type<>? and need_show = ? and need_answer = ? and is_answer = ? and is_readonly = ?", activityId,"only_show","1","1","0","0").order("sort_index").findFirst(SmartQuestion.class);
            if (unAnswerQ != null){
                SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_prompt, null,
                        getString(R.string.have_un_answer_question,unAnswerQ.getTitle()),getString(R.string.cancel),getString(R.string.to_answer),false,true,new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message message) {
                                if (message.what == 2){
                                    // Finds the group cell whose question id equals the unanswered
                                    // question's root id. If no cell matches, nothing opens.
                                    int l = groupSQList.size();
                                    SmartQuestion sq;
                                    for(int i = 0;i<l;i++){
                                        sq = groupSQList.get(i);
                                        if (sq.getQuestion_id().equals(unAnswerQ.getRoot_question_id())){
                                            int finalI = i;
                                            // Message 0 carries a parent question id and opens the
                                            // child-question screen. Message 1 opens the answer
                                            // page at the matched cell with the question forced
                                            // visible.
                                            Handler callback = new Handler(msg -> {
                                                safePd.dismiss();
                                                if (msg.what == 0){
                                                    String parentQuestionId = (String) msg.obj;
                                                    //设置为必须显示
                                                    toChildrenAnswerPage(parentQuestionId,unAnswerQ);
                                                }else if (msg.what == 1){
                                                    toAnswerPage(finalI,unAnswerQ.getQuestion_id());
                                                }
                                                return false;
                                            });
                                            safePd.show();
                                            new Thread(()->{
                                                // Marks the question as must-show in the database. A
                                                // non-null result is passed on as the parent id for
                                                // the child screen.
                                                String parentQuestionId =
                                                    SmartQuestionDBHelper.getInstance().setSmartQuestionMustShow(unAnswerQ, true);
                                                unAnswerQ.setIs_mark_un_answer(true);
                                                // A fresh entity is used for the update so that only
                                                // the mark flag is written to the row with that id.
                                                SmartQuestion update = new SmartQuestion();
                                                update.setIs_mark_un_answer(true);
                                                update.update(unAnswerQ.getId());
                                                if (parentQuestionId != null) {
                                                    Message msg = callback.obtainMessage();
                                                    msg.what = 0;
                                                    msg.obj = parentQuestionId;
                                                    callback.sendMessage(msg);
                                                }else {
                                                    callback.sendEmptyMessage(1);
                                                }
                                            }).start();
                                            return false;
                                        }
                                    }
                                }
                                return false;
                            }
                        }));
                return false;
            }

        }
        return true;
    }

    /*从服务器下载问卷数据*/
    private  void getSmartQuestionDataForServer(String task,String activityId, int taskPublishVersion) {
        // The grid refreshes only after nextSuccess has run twice for this request, and the
        // counter then goes back to zero. A failure also resets it, hides the dialog and shows a
        // toast.
        SSZQUAApiImpl.getSSZQUApiImpl().getSmartQuestionsAndFormulas(task,activityId,taskPublishVersion, new SSZQObserver(mActivity, null,null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                successCount++;
                if (successCount == 2){
                    refreshGridView();
                    successCount = 0;
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                safePd.dismiss();
                successCount = 0;
                showToast("获取数据失败，请至网络较好处尝试重新获取！");
            }
        });
    }
    /**
     * Success counter for the current download. It is shared across calls, so both the second
     * success and any failure reset it.
     */
    private int successCount;

    /*刷新题组GridView*/
    private void refreshGridView(){
        // While one refresh is running, a second call is dropped rather than queued.
        if (isRefreshingSQData){
            return;
        }
        isRefreshingSQData = true;
        // Applies the result on the main thread, clearing and refilling the adapter's own list and
        // then ending the guard.
        Handler handler = new Handler(msg -> {
            List<SmartQuestion> sqList = (List<SmartQuestion>) msg.obj;
            groupSQList.clear();
            adapter.notifyDataSetChanged();
            groupSQList.addAll(sqList);
            adapter.notifyDataSetChanged();
            safePd.dismiss();
            isRefreshingSQData = false;
            if (isResetTask){
                isResetTask = false;
                showToast(getString(R.string.get_again_success));
            }
            return false;
        });
        new Thread(()->{
            try {
                // The record is loaded here when no earlier step has set it yet.
                if (ua == null){
                    ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
                    if (ua == null || ua.getTask() == null){
                        finish();
                        return;
                    }
                }
                // After a return from a child page, every formula that needs running is rerun for
                // this activity, and the cleared flag is saved so this happens once per return.
                if (ua.isInChildPage()){
                    FormulaDBHelper.getInstance().runAllFormulasWithNeedOperation(ua.getActivity_id());
                    ua.setInChildPage(false);
                    ua.saveThrows();
                }
                unAnswerCount = 0;
                // Top-level questions of the activity in display order become the grid cells.
                List<SmartQuestion> list = DataSupport.where("activity_id = ? and parent_question is null", activityId).order("sort_index").find(SmartQuestion.class);
                // Only root_question_id is read for each required, shown, unanswered, writable
                // question that is not hidden through a parent. The size of this list is the total
                // unanswered count.
                List<SmartQuestion> cList = DataSupport.select("root_question_id").where("activity_id = ? and type<>? and need_show = ? and need_answer = ? and is_answer = ? and is_readonly = ? and is_hide_parent = ?", activityId,"only_show","1","1","0","0","0").find(SmartQuestion.class);
                unAnswerCount = cList.size();
                // Tally by root id: roots A, A and B give A mapped to 2 and B to 1. A group whose
                // question id is A then shows 2, and a group with no entry shows 0.
                HashMap<String,Integer> map = new HashMap<>();
                for (SmartQuestion sq : cList){
                    if (map.containsKey(sq.getRoot_question_id())){
                        int count = map.get(sq.getRoot_question_id());
                        map.put(sq.getRoot_question_id(),++count);
                    }else {
                        map.put(sq.getRoot_question_id(),1);
                    }
                }
                int count;
                for (SmartQuestion sq : list){
                    count = 0;
                    if (map.containsKey(sq.getQuestion_id())){
                        count = map.get(sq.getQuestion_id());
                    }
                    sq.setUn_answer_count(count);
                }
                // The finished list goes to the main thread as message 0.
                Message msg = handler.obtainMessage();
                msg.obj = list;
                msg.what = 0;
                handler.sendMessage(msg);
            }catch (Exception e){
                CrashReport.postCatchedException(e);
                SSZQDialogView.showPromptDialog(this,R.drawable.bg_prompt, getString(R.string.pls_screenshots_to_developer),e.getLocalizedMessage(), null, getString(R.string.confirm),false,true,null);
            }
        }).start();
    }

    /**
     * Standard submit. It fills in the end time, checks the photo files, saves a record of pending
     * uploads, starts status polling and sends the submit request.
     */
    private void normalSubmit() {
        safePd.show();
        // The location is backfilled only when ua had to be reloaded here. A location list whose
        // size is not 2 is replaced with the last saved location.
        if (ua == null){
            ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
            if (ua == null || ua.getTask() == null){
                finish();
                return;
            }
            //上传时应该确认能正确获取位置
            if (ua.getAnswer_location().size() != 2){
                List<Double>  locationList = SharedPreferencesUtil.getLastLocation();
                ua.setAnswer_location(locationList);
            }
        }
        // The end time is set once from server time, and later submits keep that first value.
        if (ua.getEnd_answer_time() == 0){
            ua.setEnd_answer_time(SSZQBaseApplication.serverTime);
            ua.save();
        }
        // Message 0 refreshes the counts and then runs the unanswered prompt. Message 1 reloads
        // the area tree after the region answers were cleared, then refreshes.
        Handler errHandler = new Handler(msg -> {
            if (msg.what == 0){
                refreshGridView();
                isCanSubmit();
            }else if (msg.what == 1){
                safePd.show();
                SSZQUserApiImpl.getSSZQUserApiImpl().getAreaTree(new SSZQObserver(mActivity,safePd,null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        refreshGridView();
                    }
                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                    }
                });
            }
            return false;
        });
        new Thread(()->{
            //所有拍照题都需有对应文件才可提交
            boolean isAllFileExist = UserActivityDBHelper.getInstance().isAllPhotoQuestionIsHaveFile(ua);
            if (!isAllFileExist){
                unAnswerCount++;
                errHandler.sendEmptyMessage(0);
                return;
            }
            // Sets fileNum and fileSize, which both the pending-upload record and the result
            // dialog read.
            calculateFiles();
            // When waiting files have bytes, a pending-upload record is saved before submitting.
            // If the save fails, the submit stops.
            if (fileSize>0){
                boolean saveSuccess = createUnUploadFileUA();
                if (!saveSuccess){
                    showToast(getString(R.string.save_data_err_pls_again));
                    return;
                }
            }
            // Polling starts before the request, so a submit the server already accepted can still
            // reach dataUpdated through the status check.
            startAskServerUAStatus();
            SSZQUAApiImpl.getSSZQUApiImpl().submitSQUA(activityId, new SSZQObserver(mActivity,safePd,null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    dataUpdated();
                }
                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    // On failure the pending-upload record is deleted and polling stops, and the
                    // timer field is cleared so a later submit creates a new timer.
                    DataSupport.deleteAll(UnUploadFileUA.class, "activity_id = ?", ua.getActivity_id());
                    if (timer!=null){
                        timer.cancel();
                        timer = null;
                    }
                    if (errorInfo != null){
                        // When the server reports a missing region, the string answers and
                        // answered flags of the three region questions of this activity are reset,
                        // and the area data is reloaded.
                        if (errorInfo.isRegionNotExist()){
                            //区域不存在时清空区域相关答案，并重新获取区域数据
                            SmartQuestion sq = new SmartQuestion();
                            sq.setToDefault("string_answer");
                            sq.setToDefault("is_answer");
                            sq.updateAll("task = ? and activity_id = ? and poi_property in (?,?,?)",
                                ua.getTask(),activityId,"mengniu_big_region","mengniu_province_region","mengniu_market");
                            errHandler.sendEmptyMessage(1);
                        }
                    }
                }
            });
        }).start();
    }

    private int fileNum;
    /**
     * fileNum counts waiting upload rows and fileSize sums the bytes of the files that exist.
     * Three waiting rows with files of 1 MB and 2 MB and one missing file give 3 and 3 MB.
     */
    private long fileSize;
    private void calculateFiles() {
        List<UploadFile> list = DataSupport.where("activity_id = ? and status = ?",ua.getActivity_id(),"waiting").find(UploadFile.class);
        fileNum = list.size();
        fileSize = 0;
        if (fileNum > 0){
            for (UploadFile uploadFile :list){
                // A row without a file key still counts in fileNum but adds no bytes.
                if (uploadFile.getFile_key() == null){
                    continue;
                }
                File file = new File(ua.getFileDir() + "/" + uploadFile.getFile_key());
                if (file.exists()){
                    try {
                        // A failed size read is reported, and that file adds nothing to the total.
                        fileSize += FileUtil.getFileSize(file);
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    private Timer timer;
    /**
     * Polls the server status every 10 seconds, starting 5 seconds after the call.
     */
    private void startAskServerUAStatus() {
        isReturn = true;
        // A timer is created only when none is set; a failed submit clears it.
        if (timer == null){
            timer = new Timer();
            // The task runs on the timer's thread. While a status request is still pending, a tick
            // returns at once because isReturn is false.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isReturn){
                        return;
                    }
                    isReturn = false;
                    SSZQUAApiImpl.getSSZQUApiImpl().getActivityStatus(activityId, new SSZQObserver(mActivity,null,null) {

                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            // The status comes back as a string in the response object. submit
                            // means the record was accepted; any other value lets the next tick
                            // ask again.
                            String status = (String) errorInfo.object;
                            if ("submit".equals(status)){
                                //已经递交成功
                                dataUpdated();
                            }else {
                                isReturn = true;
                            }
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                            isReturn = true;
                        }
                    });
                }
            },5000,10000);
        }
    }
    /*数据更新*/
    private void dataUpdated() {
        // Stops polling first, including on repeated calls after the guard below has already been
        // passed.
        if (timer != null){
            timer.cancel();
        }
        if (isGetResult){
            return;
        }
        isGetResult = true;
        safePd.dismiss();
        String str;
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")){
            str = "递交成功!";
        }else {
            str = getString(R.string.submit_success_no_file);
        }
        // With no waiting bytes, a success dialog leads back. Otherwise the dialog shows the
        // formatted size and offers to upload now (message 1) or later, and either choice ends in
        // submitSuccess.
        if (fileSize == 0){
            SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_success, null,
                    str, null,getString(R.string.back),false,true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 2){
                                submitSuccess();
                            }
                            return false;
                        }
                    }));
        }else {
            SSZQDialogView.showPromptDialog(mActivity,R.drawable.bg_prompt, null,
                getString(R.string.upload_file_prompt,NumberUtil.FormatByteSize(fileSize)),getString(R.string.rich_man_random),getString(R.string.upload_later),false,true, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            if (message.what == 1){
                                startUploadFile();
                            }
                            submitSuccess();
                            return false;
                        }
                    }));
        }

    }

    /**
     * Saves or updates the pending-upload summary for this activity, with type set to 1 and the
     * poi name when a poi exists. If the save fails, it reports the failure and returns false.
     */
    private boolean createUnUploadFileUA() {
        UnUploadFileUA unUploadFileUA = new UnUploadFileUA();
        unUploadFileUA.setActivity_id(ua.getActivity_id());
        unUploadFileUA.setActivity_name(ua.getTitle());
        unUploadFileUA.setActivity_icon(ua.getPublish_group_logo());
        unUploadFileUA.setFile_number(fileNum);
        unUploadFileUA.setFiles_size(fileSize);
        unUploadFileUA.setType(1);
        unUploadFileUA.setFile_dir(ua.getFileDir());
        if (ua.getPoi() != null){
            unUploadFileUA.setPoi_name(ua.getPoi().getName());
        }
        boolean b = unUploadFileUA.saveOrUpdate("activity_id = ?",ua.getActivity_id());
        if (!b){
            CrashHandler.postCatchedException("save UnUploadFileUA failed");
        }
        return b;
    }

    private void startUploadFile() {
        //更改状态
        UploadFile update = new UploadFile();
        update.setStatus("uploading");
        int c = update.updateAll("activity_id = ?",activityId);
        if (c == 0){
            boolean isExist = DataSupport.isExist(UploadFile.class, "activity_id = ? and status = ? ",activityId,"waiting");
            if (isExist){
                //更改失败
                CrashHandler.postCatchedException("update UploadFile`s status was failed:" + SSZQBaseApplication.getUser_2().getUsername());
            }else {
                DataSupport.deleteAll(UnUploadFileUA.class, "activity_id = ?", ua.getActivity_id());
            }
        }else {
            DataSupport.deleteAll(UnUploadFileUA.class, "activity_id = ?", ua.getActivity_id());
        }
        // Starts the upload service, asks it to check files at once, and sets its shared flag.
        startService(new Intent(getApplicationContext(), FileUploadService.class));
        FileUploadService.immediatelyCheckFile();
        FileUploadService.isHaveUploadingFile = true;
    }

    private void submitSuccess() {
        // Other packages open the record list after outStackUnMapActivity. The two named packages
        // report SUBMIT_UA_SUCCESS to the caller and close.
        if(!SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")&&!SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
            Intent intent = RouteUtil.getRouteIntent("MyUAListActivity");
            SSZQBaseApplication.outStackUnMapActivity();
            startActivity(intent);
        }else {
            setResult(SUBMIT_UA_SUCCESS);
            finish();
        }
    }

    private void toAnswerPage(int position, String mustShowQuestionId){
        // The first answer page opened while answering stamps the start time, which the block
        // submit uses later for answer_duration.
        if (ua != null && !isEvaluate && !isPreview && ua.getStart_answer_time() == 0){
            ua.setStart_answer_time(SSZQBaseApplication.serverTime);
            ua.saveThrows();
        }
        Intent intent = RouteUtil.getRouteIntent("SmartQuestionsAnswerActivity");
        intent.putExtra("titlePosition",position);
        intent.putExtra("activity_id",ua.getActivity_id());
        intent.putExtra("isPreview",isPreview);
        intent.putExtra(IS_EVALUATE,isEvaluate);
        if (mustShowQuestionId != null) {
            intent.putExtra("mustShowQuestionId",mustShowQuestionId);
        }
        startActivityForResult(intent,TO_ANSWER_PAGE);
    }

    /*去图片父题的子题目页面*/
    private void toChildrenAnswerPage(String parentQuestionId,SmartQuestion unAnswerSQ ){
        // Opens the child-question screen for the parent, adding the layer tag of the unanswered
        // question when it has one. It uses the same request code so the grid recounts on return.
        Intent intent = new Intent(this, SmartQuestionChildrenActivity.class);
        intent.putExtra("parentQuestionId",parentQuestionId);
        intent.putExtra("activity_id",activityId);
        intent.putExtra("isPreview",isPreview);
        if (unAnswerSQ.getLayer_id_tag() != null){
            intent.putExtra("unAnswerSQLayerIdTag", unAnswerSQ.getLayer_id_tag());
        }
        startActivityForResult(intent,TO_ANSWER_PAGE);
    }
    /*显示评价弹出框*/
    private void showEvaluatePopupWindow() {
        // The handler and the popup are built once and reused. Dismissing the popup hides the
        // overlay shown behind it.
        if (evaluateHandler == null){
            evaluateHandler = new Handler(msg -> {
                if (msg.what == 0){
                    JsonObject result = (JsonObject) msg.obj;
                    //接收评分并传入服务端
                    String evaluateLevel = result.get("evaluateLevel").getAsString();
                    String evaluateComment = result.get("evaluateComment").getAsString();
                    sendEvaluate(evaluateLevel, evaluateComment);
                }
                return false;
            });
        }
        if (evaluatePopupWindow == null){
            evaluatePopupWindow = new EvaluateUserActivityPopupWindow(this,evaluateHandler);
            evaluatePopupWindow.setOnDismissListener(() -> {
                mask.setVisibility(View.GONE);
            });
        }
        // The popup is filled with the stored rating before each display.
        evaluatePopupWindow.setEvaluate(mEvaluateLevel,mEvaluateComment);
        mask.setVisibility(View.VISIBLE);
        evaluatePopupWindow.showAtLocation((View) findViewById(R.id.llBottom), Gravity.BOTTOM, 0, 0);
    }

    /*发送评分到服务端*/
    private void sendEvaluate(String evaluateLevel, String evaluateComment) {
        safePd.show();
        // On success the new values are stored, a toast is shown and the screen closes.
        SSZQUAApiImpl.getSSZQUApiImpl().evaluateSmartQuestionUA(activityId, evaluateLevel, evaluateComment,new SSZQObserver(mActivity,safePd,null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                mEvaluateLevel = evaluateLevel;
                mEvaluateComment = evaluateComment;
                showToast("评价成功");
                finish();
            }
            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });
    }

    /*答题页返回后刷新题组*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Outside preview and rating mode, only -1 from an answer or child page triggers a
        // recount. Every other result goes to the base class.
        if (!isEvaluate && !isPreview && requestCode == TO_ANSWER_PAGE && resultCode == -1){
            //非预览和评价模式
            safePd.show();
            refreshGridView();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open rating popup first and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(evaluatePopupWindow!=null&&evaluatePopupWindow.isShowing()){
                evaluatePopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    /*分块提交问卷代码区域*/
    private int blockIndex;
    /**
     * blockIndex, declared above, counts accepted blocks, drives the progress bar and is reset to
     * 0 on failure. This handler is built on first use in submitSQ, where message 0 sends the next
     * block or finishes.
     */
    private Handler blockSQCallback;
    /**
     * Chunked submit. It makes the same checks as normalSubmit, and when they pass, message 2
     * starts submitSQ on the main thread.
     */
    private void blockSubmit() {
        //一些基础数据确认
        safePd.show();
        if (ua == null) {
            ua = UserActivityDBHelper.getInstance().getSimpleUserActivity(activityId);
        }
        if (ua == null || ua.getTask() == null){
            finish();
            return;
        }
        // Unlike normalSubmit, the location is checked even when ua was already loaded. With no
        // saved pair of coordinates, the submit stops with a toast.
        if (ua.getAnswer_location() == null||ua.getAnswer_location().size() == 0){
            List<Double>  locationList = SharedPreferencesUtil.getLastLocation();
            if (locationList == null || locationList.size() != 2){
                showToast("无法获得您当前位置，请重启app后再次提交。");
                return;
            }
            ua.setAnswer_location(locationList);
        }
        if (ua.getEnd_answer_time() == 0){
            ua.setEnd_answer_time(SSZQBaseApplication.serverTime);
            ua.save();
        }
        Handler callback = new Handler(msg -> {
            if (msg.what == 0){
                refreshGridView();
                isCanSubmit();
            }else if (msg.what == 1){
                safePd.show();
                SSZQUserApiImpl.getSSZQUserApiImpl().getAreaTree(new SSZQObserver(mActivity,safePd,null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        refreshGridView();
                    }
                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {
                    }
                });
            }else if(msg.what == 2){
                submitSQ();
            }
            return false;
        });
        new Thread(()->{
            //所有拍照题都需有对应文件才可提交
            boolean isAllFileExist = UserActivityDBHelper.getInstance().isAllPhotoQuestionIsHaveFile(ua);
            if (!isAllFileExist){
                unAnswerCount++;
                callback.sendEmptyMessage(0);
                return;
            }
            calculateFiles();
            if (fileSize>0){
                boolean saveSuccess = createUnUploadFileUA();
                if (!saveSuccess){
                    showToast(getString(R.string.save_data_err_pls_again));
                    return;
                }
            }
            callback.sendEmptyMessage(2);

        }).start();

    }
    private Dialog uploadTaskDialog;
    private ProgressBar pbUploadTask;
    private TextView tvDialogMsg;
    private TextView tvProgress;
    /**
     * The dialog is built once and only shown again on later calls. The window gets a transparent
     * background and 80 percent of the screen width, for example 864 pixels on a screen 1080
     * pixels wide.
     */
    private void initUploadTaskDialog() {
        if (uploadTaskDialog != null){
            uploadTaskDialog.show();
            return;
        }
        uploadTaskDialog = new AlertDialog.Builder(this).create();
        uploadTaskDialog.setCancelable(false);
        uploadTaskDialog.show();
        /*设置提示条显示的内容*/
        Window window = uploadTaskDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_upgrade);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.dialogWindowAnim); //设置窗口弹出动画
//        控制提示弹窗的大小
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth(this) * 0.8);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        // The block upload layout is inflated and set as the dialog content, replacing the layout
        // set on the window above, and it supplies the progress bar and both texts.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_upload_block_smart_question, null);
        pbUploadTask = (ProgressBar) view.findViewById(R.id.pbUpdate);
        tvDialogMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvProgress = (TextView) view.findViewById(R.id.tvProgress);
        uploadTaskDialog.setContentView(view);
    }
    private List<RequestBody> requestBodyList;
    /**
     * Builds every block request on a background thread, then sends message 0 to start. Each
     * accepted upload removes the head of requestBodyList and sends message 0 again; when the list
     * is empty, the dialog closes and dataUpdated shows the result.
     */
    private void submitSQ() {
        safePd.dismiss();
        initUploadTaskDialog();
        tvDialogMsg.setText("数据准备中...");
        requestBodyList = new ArrayList<>();
        if (blockSQCallback == null){
            blockSQCallback = new Handler(msg -> {
                if (msg.what == 0){
                    // On the first message the bar's maximum becomes the number of blocks and the
                    // text switches to uploading.
                    if (blockIndex == 0){
                        tvDialogMsg.setText("数据上传中...");
                        pbUploadTask.setMax(requestBodyList.size());
                    }
                    pbUploadTask.setProgress(blockIndex);
                    // The percentage is worked out as a float and then truncated: 2 of 3 blocks
                    // gives 66.
                    int progress = (int) (((float)blockIndex/pbUploadTask.getMax())*100);
                    tvProgress.setText(MessageFormat.format("{0}%", progress));
                    if (requestBodyList.size() > 0){
                        uploadBlockSQ(requestBodyList.get(0));
                    }else {
                        uploadTaskDialog.dismiss();
                        dataUpdated();
                    }
                }
                return false;
            });
        }
        new Thread(()->{
            try {
                // The end time is fixed here, before the duration below is worked out from it.
                if (ua.getEnd_answer_time() == 0){
                    ua.setEnd_answer_time(SSZQBaseApplication.serverTime);
                    ua.save();
                }
                List<SmartQuestion> sqList = SmartQuestionDBHelper.getInstance().getSmartQuestions(activityId);
                //按每50题分割问卷
                List<List<SmartQuestion>> split = ListUtil.splitList(sqList, 50);
                int l = split.size();
                for (int i = 0; i<l;i++){
                    List<SmartQuestion> list = split.get(i);
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("access_token", SSZQNetWork.getAccessToken());
                    dataObj.put("activity_id",activityId);
                    dataObj.put("block_index",i);
                    // Only the first block carries the timing and location fields.
                    if (i == 0){
                        // The long difference is divided by 1000 before the cast to int, so
                        // milliseconds become whole seconds: 95500 ms gives 95. A result of zero
                        // or less, or a missing start time, is sent as 1.
                        int answer_duration = ua.getStart_answer_time()!=0?(int)((ua.getEnd_answer_time() - ua.getStart_answer_time())/1000):0;
                        if (answer_duration<=0){
                            answer_duration = 1;
                        }
                        dataObj.put("answer_duration",answer_duration);
                        // With no recorded start time, begin_time is sent as the actual start.
                        dataObj.put("actual_start_answer_time",ua.getStart_answer_time()!=0?ua.getStart_answer_time():ua.getBegin_time());
                        dataObj.put("actual_end_answer_time",ua.getEnd_answer_time());
                        List<Double> answerLocationList = ua.getAnswer_location();
                        // The location is sent as a two-element array only when exactly two values
                        // exist.
                        if (answerLocationList != null && answerLocationList.size() == 2){
                            JSONArray location = new JSONArray();
                            location.put(answerLocationList.get(0));
                            location.put(answerLocationList.get(1));
                            dataObj.put("answer_location",location);
                        }
                    }
                    // The last block lists the activity-level photos, meaning files with no
                    // question id, and sets is_end. With a single block, that block carries both
                    // the first-block and the last-block fields.
                    if (i == l - 1){
                        List<UploadFile> fileList = DataSupport.select("file_key,time").where("activity_id = ? and question_id is null", activityId).find(UploadFile.class);
                        if (fileList.size()>0){
                            JSONArray uploadFileArray = new JSONArray();
                            for (UploadFile uploadFile :fileList){
                                JSONObject fileObj = new JSONObject();
                                fileObj.put("key",uploadFile.getFile_key());
                                fileObj.put("time_stamp",uploadFile.getTime());
                                uploadFileArray.put(fileObj);
                            }
                            dataObj.put("activity_photos",uploadFileArray);
                        }
                        dataObj.put("is_end",true);
                    }
                    requestBodyList.add(getBlockSmartQuestions(dataObj,list));
                }
                //发送第一个数据分块
                blockSQCallback.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Sends one block. After the last one, the update time from the response and the status submit
     * are written to the local record before the next progress message closes the dialog.
     */
    private void uploadBlockSQ(RequestBody requestBody) {
        SSZQUAApiImpl.getSSZQUApiImpl().uploadBlockSmartQuestion(requestBody, new SSZQObserver(mActivity,null,null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                blockIndex++;
                requestBodyList.remove(0);
                if (requestBodyList.size() == 0 ){
                    //更新ua的update_time
                    String updateTime = (String) errorInfo.object;
                    UserActivity update = new UserActivity();
                    update.setUpdate_time(updateTime);
                    update.setStatus("submit");
                    update.updateAll("task = ? and activity_id = ?",ua.getTask(),activityId);
                }
                //更新进度
                blockSQCallback.sendEmptyMessage(0);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // A failure drops every queued block and the handler, so the next submitSQ
                // rebuilds everything starting from block 0.
                requestBodyList.clear();
                requestBodyList = null;
                blockSQCallback = null;
                blockIndex = 0;
                uploadTaskDialog.dismiss();
                // A toast appears only when the error has a type, and it prefers the error's
                // prompt text over its string form.
                if (errorInfo != null && errorInfo.getType() != null){
                    showToast(errorInfo.getPromptMsg(mActivity) != null? errorInfo.getPromptMsg(mActivity) : errorInfo.toString());
                }
            }
        });
    }

    /**
     * Encodes each question of a block as one string: a shown digit, a divide digit, then the
     * answer text. A shown, undivided choice question with branches 0 and 2 selected becomes
     * 100,2.
     */
    private RequestBody getBlockSmartQuestions(JSONObject dataObj, List<SmartQuestion> smartQuestionList) throws JSONException {
        JSONArray questionArray = new JSONArray();
        for (SmartQuestion sq : smartQuestionList){
            // Questions that are not shown, or are hidden through a parent, have their answers,
            // photos and branch selections cleared in memory before encoding, so only their flags
            // carry meaning.
            if (sq.isIs_hide_parent()||sq.isNeed_show()==false){
                //不显示的问题，需要将它的答案置空
                if (sq.isIs_hide_parent()){
                    sq.setNeed_show(false);
                }
                sq.setNumber_answer(null);
                sq.setString_answer(null);
                sq.setDate_answer(null);
                sq.setDivide_answer(false);
                sq.getTake_photo_objects().clear();
                //如果是选择题，应该将所有分支的选择置为空
                if (sq.getBranches().size()>0){
                    for (Branch branch :sq.getBranches() ){
                        branch.setSelected(false);
                    }
                }
            }
            String str = null;
            StringBuilder sb = new StringBuilder();
            // Number, float and day answers are sent as stored text. Dates send the text of
            // getNumberDateAnswer, choices join selected branch indices with commas, photos join
            // key:time pairs with commas, and any other type sends no answer.
            switch (sq.getType()){
                case "int_blank":
                case "float_blank":
                case "day_blank":
                    str = sq.getNumber_answer();
                    break;
                case "date_blank":
                    str = sq.getNumberDateAnswer()+"";
                    break;
                case "string_blank":
                    str = sq.getString_answer();
                    break;
                case "single":
                case "multi":
                case "simple_single":
                    int count = sq.getBranches().size();
                    for (int i = 0;i< count;i++){
                        Branch branch = sq.getBranches().get(i);
                        if (branch.isSelected()){
                            sb.append(i);
                            sb.append(",");
                        }
                    }
                    // The trailing comma is removed. With no selection, str stays null and the
                    // answer part is left empty.
                    if (sb.length()>0){
                        sb.deleteCharAt(sb.length()-1);
                        str = sb.toString();
                        sb.setLength(0);
                    }
                    break;
                case "photo":
                    for (TakePhotoObject photo : sq.getTake_photo_objects()){
                        sb.append(photo.getKey());
                        sb.append(":");
                        sb.append(photo.getTime());
                        sb.append(",");
                    }
                    if (sb.length()>0){
                        sb.deleteCharAt(sb.length()-1);
                        str = sb.toString();
                        sb.setLength(0);
                    }
                    break;
            }
            // A hidden question encodes as 00, and a shown, undivided text answer abc encodes as
            // 10abc.
            questionArray.put((sq.isNeed_show() ? "1":"0")+(sq.isDivide_answer()?"1":"0")+(!TextUtils.isEmpty(str)?str:""));
        }
        dataObj.put("question_infos",questionArray);
        // The block fields and question_infos are sent as a JSON body with a UTF-8 charset.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                dataObj.toString());
    }
}
