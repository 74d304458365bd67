/*
 * Stores survey questions, with their choice branches and photo slots, in a local SQLite database
 * through LitePal, and reads them back. A task's questions are first saved as template rows, which
 * have is_template true and are keyed by task and publish version. createSmartQuestionUseTemplate
 * copies those rows into rows for one activity through saveSmartQuestions, and
 * updateTemplateQuestion writes an activity's answer back into its template so the answer can be
 * reused. Questions form a tree through parent_question, and the loaders walk that tree
 * recursively into one flat list in display order, with each parent's children inserted right
 * after it. The template and activity savers and the first background loader lock on the helper
 * instance; the other public methods run without that lock.
 */
package com.galdelio.sszq.common.localData;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.LocationInfo;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * Has no per-call state apart from two fields, needSave and parentQuestionId, which carry results
 * between recursive calls. Callers reach it only through getInstance.
 */
public class SmartQuestionDBHelper {
    public static final String QUESTION_PRIMARY_KEY = "question_primary_key";
    /**
     * volatile is needed for the double-checked lazy creation below: it makes sure any thread that
     * sees a non-null reference also sees a fully constructed object.
     */
    private static volatile SmartQuestionDBHelper instance;
    private SmartQuestionDBHelper() {

    }

    /**
     * The null check runs twice, once outside the lock and once inside it. Concurrent first
     * callers therefore cannot create two instances, and later calls skip the lock entirely.
     */
    public static SmartQuestionDBHelper getInstance() {
        if (instance == null) {
            synchronized (QuestionDBHelper.class) {
                if (instance == null)
                    instance = new SmartQuestionDBHelper();
            }
        }
        return instance;
    }

    /**
     * 更新另一个模板中数据
     * （有可以使用上次答案的，并且需要使用上次答案）
     *
     * @param sq
     */
    public void updateTemplateQuestion(SmartQuestion sq) {
        //判断是否使用上次的答案
        if (!sq.is_use_last_answer()) {
            return;
        }

        // Only an activity question whose is_use_last_answer is set gets this far. The matching
        // template must have the same question_id and task_publish_version, and is_use_last_answer
        // set too. The eager findLast also loads the template's branches, which the choice case
        // below needs.
        SmartQuestion templateSQ = DataSupport.where("question_id = ? and is_template = ? and task_publish_version = ? and is_use_last_answer = ?", sq.getQuestion_id(), "1", sq.getTask_publish_version() + "", "1")
                .findLast(SmartQuestion.class, true);
        if (templateSQ == null) {
            return;
        }

        // Maps the type string to a local code for the next switch. For example "string_blank"
        // becomes 3, and only string_answer is copied. A type that is not listed, such as "photo",
        // keeps -1 and has no answer copied, though the shared fields after the switch are still
        // copied. A null type throws NullPointerException here.
        String type = sq.getType();
        int type_int = -1;
        switch (type) {
            case "single":
                type_int = 5;
                break;
            case "int_blank":
                type_int = 1;
                break;
            case "float_blank":
                type_int = 0;
                break;
            case "day_blank":
                type_int = 2;
                break;
            case "string_blank":
                type_int = 3;
                break;
            case "date_blank":
                type_int = 4;
                break;
            case "multi":
                type_int = 6;
                break;
            case "simple_single":
                type_int = 7;
                break;

        }

        // The three numeric blank types all keep their answer in number_answer, so they share one
        // case.
        switch (type_int) {
            case 0:
            case 1:
            case 2:
                templateSQ.setNumber_answer(sq.getNumber_answer());

                break;
            case 3:
                templateSQ.setString_answer(sq.getString_answer());
                break;
            case 4:
                templateSQ.setDate_answer(sq.getDate_answer());
                break;
            case 7:
            case 5:
            case 6:
                // Pairs branches by branch_id rather than by position, so the selected flags are
                // copied correctly even when the two branch lists are in different orders. A
                // template branch with no counterpart keeps its current selection.
                for (Branch branch0 : sq.getBranches()) {
                    for (Branch branch1 : templateSQ.getBranches()) {
                        if (branch0.getBranch_id().equals(branch1.getBranch_id())) {
                            branch1.setSelected(branch0.isSelected());
                            break;
                        }
                    }

                }
                // Branches are saved on their own because saveThrows on the question below is not
                // relied on to write the selection changes made to them.
                DataSupport.saveAll(templateSQ.getBranches());
                break;
            default:


                break;
        }

        // The formula value and the is_answer flag are copied for every type, including types that
        // did not match any case above.
        templateSQ.setFormula_number_value(sq.getFormula_number_value());
        templateSQ.setDefault_formula_number_value(NumberUtil.subZeroAndDot(sq.getFormula_number_value() + ""));
        templateSQ.setIs_answer(sq.is_answer());
        // Only single-choice types carry one branch value. Multi-choice answers exist only as the
        // selected flags on the branches.
        if ("simple_single".equals(templateSQ.getType()) || "single".equals(templateSQ.getType())) {
            templateSQ.setBranch_value(String.valueOf(sq.getBranch_value()));
            templateSQ.setDefault_branch_value(sq.getDefault_branch_value());

        }
        // saveThrows throws an exception if the save fails, instead of returning false.
        templateSQ.saveThrows();

    }

    /**
     * 保存任务模板数据
     *
     * @param task
     * @param taskPublishVersion
     * @param questionList
     */
    public synchronized void saveSmartQuestionsTemplate(@NonNull String task, int taskPublishVersion, @NonNull List<SmartQuestion> questionList) {

        // An empty list returns at once, so any existing templates for the task are left in place.
        if (questionList.size() == 0) {
            return;
        }

        // Treats every older or equal publish version as stale. For example, saving version 5
        // removes the stored versions 3 and 5 of the same task, but leaves a stored version 7.
        boolean exist = DataSupport.isExist(SmartQuestion.class, "task = ? and is_template = ? and task_publish_version <= ?", task, "1", taskPublishVersion + "");

        if (exist) {
            SQLiteDatabase db = Connector.getDatabase();
            db.beginTransaction();
            // Question rows and branch rows are deleted in one transaction, so a failure cannot
            // leave one set of rows without the other. The task is bound as a parameter; the
            // version number is an int, so it is joined into the SQL text.
            db.execSQL("delete from smartquestion where task = ? and is_template = 1 and task_publish_version <= " + taskPublishVersion, new Object[]{task});//删除以前的数据
            db.execSQL("delete from branch where task = ? and is_template = 1 and task_publish_version <= " + taskPublishVersion, new Object[]{task});//删除以前的数据

            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // One timestamp is shared by the whole batch, so every template question saved in one call
        // has the same save_time.
        long saveTime = System.currentTimeMillis();

        List<Branch> branchList = new ArrayList<>();
        for (SmartQuestion question : questionList) {
            question.setIs_template(true);
            question.setTask(task);
            question.setTask_publish_version(taskPublishVersion);
            question.setSave_time(saveTime);
            String type = question.getType();
            // Marks questions that arrive with an answer as answered, and keeps that answer as the
            // default. The default fields are what a new activity starts from.
            switch (type) {
                case "int_blank":
                case "float_blank":
                case "day_blank":
                    // A divide_answer question counts as answered even when number_answer is
                    // empty. Otherwise a non-numeric number_answer makes parseDouble throw
                    // NumberFormatException out of this method.
                    if (question.isDivide_answer()) {
                        question.setIs_answer(true);
                    } else if (!TextUtils.isEmpty(question.getNumber_answer())) {
                        question.setIs_answer(true);
                        question.setFormula_number_value(Double.parseDouble(question.getNumber_answer()));
                        question.setDefault_formula_number_value(NumberUtil.subZeroAndDot(question.getFormula_number_value() + ""));
                    }
                    break;
                case "photo":
                    break;
                case "date_blank":
                    if (!TextUtils.isEmpty(question.getDate_answer())) {
                        question.setIs_answer(true);
                    }
                    break;
                case "string_blank":
                    if (!TextUtils.isEmpty(question.getString_answer())) {
                        question.setIs_answer(true);
                        question.setDefault_string_answer(question.getString_answer());
                    }
                    break;
                case "multi":
                case "single":
                case "simple_single":
                    // booleanValue records whether any branch is selected. Each selected branch is
                    // marked is_default_selected, so later copies start with it ticked.
                    int booleanValue = 0;
                    int l = question.getBranches().size();
                    for (int i = 0; i < l; i++) {
                        Branch branch = question.getBranches().get(i);
                        branch.setTask(task);
                        branch.setTask_publish_version(taskPublishVersion);
                        branch.setIs_template(true);
                        if (branch.isSelected()) {
                            branch.setIs_default_selected(true);
                            booleanValue = 1;
                            // For single-choice types the formula value is the 1-based position of
                            // the selected branch. For example, a third branch that is selected
                            // gives 3. The loop then stops at that branch. Multi-choice keeps
                            // scanning and leaves the formula value unchanged.
                            if (!"multi".equals(question.getType())) {
                                question.setFormula_number_value(i + 1);
                                question.setDefault_formula_number_value(NumberUtil.subZeroAndDot(question.getFormula_number_value() + ""));
                                question.setBranch_value(branch.getBranch_value());
                                question.setDefault_branch_value(NumberUtil.subZeroAndDot(question.getBranch_value() + ""));
                                break;
                            }
                        }
                    }
                    if (booleanValue != 0) {
                        question.setIs_answer(true);
                    }
                    // Branches are collected here and saved in one batch after the questions.
                    branchList.addAll(question.getBranches());

                    break;

            }

        }
        // Questions are saved before branches. The branch batch is skipped when no choice question
        // was present.
        DataSupport.saveAll(questionList);
        if (branchList.size() > 0) {
            DataSupport.saveAll(branchList);
        }
    }

    /**
     * 使用模板创建任务对应的数据
     *
     * @param taskId
     * @param taskPublishVersion
     * @param activityId
     * @return
     */
    public synchronized boolean createSmartQuestionUseTemplate(String taskId, int taskPublishVersion, String activityId) {

        // Loads the template questions for this exact publish version that are not yet linked to
        // any activity, in display order. If there are none, no activity data can be built and the
        // method returns false.
        List<SmartQuestion> sqList = DataSupport.where("task = ? and is_template = ? and task_publish_version = ? and activity_id is null", taskId, "1", taskPublishVersion + "")
                .order("sort_index")
                .find(SmartQuestion.class);

        if (sqList.size() == 0)
            return false;

        // When the activity already has as many questions as the template, and they belong to the
        // same publish version, the copy is treated as already done. firstSQ cannot be null at the
        // version check, because sqCount equal to the non-zero template size means at least one
        // row exists.
        int sqCount = DataSupport.where("activity_id = ?", activityId)
                .count(SmartQuestion.class);
        SmartQuestion firstSQ = DataSupport.select("task_publish_version")
                .where("activity_id = ?", activityId)
                .findFirst(SmartQuestion.class);
        if (sqCount == sqList.size() && firstSQ.getTask_publish_version() == taskPublishVersion) {
            return true;
        }

        // Fetches every branch whose question id falls between the ids of the first and last
        // template questions in sort order. This uses one query instead of one query per question.
        List<Branch> branchList = DataSupport.where("smartquestion_id >= ? and smartquestion_id <= ?", sqList.get(0).getId() + "", sqList.get(sqList.size() - 1).getId() + "")
                .find(Branch.class);

        // Any previous data for the activity is deleted before copying. If this method later
        // returns false, the activity is left with no questions.
        deleteSmartQuestions(activityId);

        for (SmartQuestion question : sqList) {
            int booleanValue;

            booleanValue = 0;
            String type = question.getType();
            int type_int = -1;
            switch (type) {
                case "single":
                    type_int = 0;
                    break;
                case "multi":
                    type_int = 1;
                    break;
                case "simple_single":
                    type_int = 2;
                    break;

            }

            switch (type_int) {
                case 0:
                case 1:
                case 2:
                    // Moves matching branches from the shared list onto the question, so each
                    // branch is attached only once. The early break assumes that each question's
                    // branches lie next to each other in branchList: after a run of matches ends,
                    // the scan stops.
                    for (Iterator<Branch> iterator = branchList.iterator(); iterator.hasNext(); ) {
                        Branch branch = iterator.next();
                        if (branch.getSmartquestionId() == question.getId()) {
                            question.getBranches().add(branch);
                            iterator.remove();
                            booleanValue = 1;
                        } else if (booleanValue != 0) {
                            break;
                        }
                    }

                    // A choice question without branches makes the whole template unusable. Every
                    // branch, poi-property and question row whose question id lies in the
                    // template's id range is deleted, and the method returns false, so that a
                    // later call loads fresh templates.
                    if (question.getBranches().size() == 0) {
                        SmartQuestion sq0 = sqList.get(0);
                        SmartQuestion sq1 = sqList.get(sqList.size() - 1);
                        SQLiteDatabase db = Connector.getDatabase();
                        db.execSQL("delete from branch where smartquestion_id >= " + sq0.getId() + " and smartquestion_id <=" + sq1.getId());
                        db.execSQL("delete from smartquestion_poi_properties where smartquestion_id >= "+sq0.getId()+" and smartquestion_id <= "+sq1.getId());
                        db.execSQL("delete from smartquestion where id >= " + sq0.getId() + " and id <= " + sq1.getId());
                        return false;
                    }
            }
        }

        // The last known address is read from the JSON cached in shared preferences.
        // saveSmartQuestions can then prefill address questions; if nothing is cached, address
        // stays null and no prefill happens.
        String address = null;
        String locationJson = SharedPreferencesUtil.getString("location_info", null);
        if (locationJson != null) {
            LocationInfo locationInfo = SSZQNetWork.getGson().fromJson(locationJson, LocationInfo.class);
            address = locationInfo.address;
        }

        // The template objects themselves are passed on. saveSmartQuestions clears their saved
        // state, so LitePal inserts them as new activity rows instead of changing the template
        // rows.
        saveSmartQuestions(address, taskId, activityId, false, sqList);
        return true;
    }

    /**
     * 保存数据采集数据
     *
     * @param task
     * @param activityId
     * @param questionList
     */
    public synchronized void saveSmartQuestions(String address, String task, String activityId, boolean isPreviewData, List<SmartQuestion> questionList) {
        // A null or empty list saves nothing. The Poi lookup below links the activity to its store
        // record; poi stays null when the activity has no UserActivity row or no Poi.
        if (questionList == null || questionList.size() == 0) {
            return;
        }

        List<TakePhotoObject> takePhotoObjectList = new ArrayList<>();
        List<Branch> branchList = new ArrayList<>();

        Poi poi = null;

        //保存时查找活动对应门店属性
        UserActivity ua = DataSupport.select("id")
                .where("activity_id = ?", activityId)
                .findLast(UserActivity.class);
        if (ua != null) {
            poi = DataSupport.where("useractivity_id = ?", ua.getId() + "")
                    .findLast(Poi.class);
        }

        for (SmartQuestion question : questionList) {
            boolean booleanValue;
            // When exactly one poi property is listed, it becomes the question's single
            // poi_property, which the string_blank prefill below reads.
            if (question.getPoi_properties().size() == 1) {
                question.setPoi_property(question.getPoi_properties().get(0));
            }

            // Clearing the saved state makes saveAll insert a new row for this object even if it
            // was loaded from the database, for example as a template.
            question.clearSavedState();
            question.setActivity_id(activityId);
            question.setIs_template(false);
            question.setIs_preview_data(isPreviewData);
            question.setTask(task);
            question.setActivity_id(activityId);
            String type = question.getType();
            int type_int = -1;
            // Maps the type string to a local code: the three numeric blanks share 1, and the
            // choice types are 0, 4 and 5. An unknown type keeps -1 and only gets the preview
            // handling at the end of the loop.
            switch (type) {
                case "single":
                    type_int = 0;
                    break;
                case "int_blank":
                    type_int = 1;
                    break;
                case "float_blank":
                    type_int = 1;
                    break;
                case "day_blank":
                    type_int = 1;
                    break;
                case "string_blank":
                    type_int = 2;
                    break;
                case "date_blank":
                    type_int = 3;
                    break;
                case "multi":
                    type_int = 4;
                    break;
                case "simple_single":
                    type_int = 5;
                    break;
                case "photo":
                    type_int = 6;
                    break;
            }
            switch (type_int) {
                case 0:
                case 4:
                case 5:
                    // Every branch is stamped with the activity and question ids, which are used
                    // later to find and delete it. The formula value is the 1-based position of
                    // the last selected branch; for example, with branches 2 and 4 selected in a
                    // multi question, it is 4.
                    booleanValue = false;
                    int l = question.getBranches().size();
                    for (int branchIndex = 0; branchIndex < l; branchIndex++) {
                        Branch branch = question.getBranches().get(branchIndex);
                        branch.clearSavedState();
                        branch.setIs_template(false);
                        branch.setServerActivityId(activityId);
                        branch.setServerQuestionId(question.getQuestion_id());
                        if (branch.isSelected()) {
                            booleanValue = true;
                            question.setFormula_number_value(branchIndex + 1);
                        }
                    }
                    if (booleanValue) {
                        question.setIs_answer(true);
                    }
                    branchList.addAll(question.getBranches());
                    break;
                case 1:
                    // A number_answer that is not numeric makes parseDouble throw
                    // NumberFormatException, and then nothing from this call is saved.
                    if (!TextUtils.isEmpty(question.getNumber_answer())) {
                        question.setIs_answer(true);
                        question.setFormula_number_value(Double.parseDouble(question.getNumber_answer()));
                    }
                    break;


                case 2:
                    // An empty string answer can be prefilled, but only for real data and not for
                    // preview data. A non-empty answer simply counts as answered.
                    if (TextUtils.isEmpty(question.getString_answer())) {
                        if (!isPreviewData) {
                            // The "address" property takes the cached address passed in by the
                            // caller. When no address is available, the question stays unanswered.
                            if (!TextUtils.isEmpty(question.getPoi_property())) {
                                switch (question.getPoi_property()) {
                                    case "address":
                                        if (address != null) {
                                            question.setString_answer(address);
                                            question.setIs_answer(true);
                                        }
                                        break;
                                }
                            }

                            // Store-based defaults apply only when the activity has a Poi and the
                            // running package matches this one exact name. They fill the answer
                            // from one of two Poi fields, and only when that field is not empty.
                            if (poi != null && !TextUtils.isEmpty(question.getDefault_answer_poi_property()) && "com.galdelio.mengniu".equals(SSZQBaseApplication.currentPackage)) {
                                switch (question.getDefault_answer_poi_property()) {
                                    case "mengniu_first_channel":
                                        if (!TextUtils.isEmpty(poi.getMengniu_first_channel())) {
                                            question.setString_answer(poi.getMengniu_first_channel());
                                            question.setIs_answer(true);
                                        }
                                        break;
                                    case "mengniu_store_approval_type":
                                        if (!TextUtils.isEmpty(poi.getMengniu_store_approval_type())) {
                                            question.setString_answer(poi.getMengniu_store_approval_type());
                                            question.setIs_answer(true);
                                        }
                                        break;
                                }


                            }
                        }
                    } else {
                        question.setIs_answer(true);
                    }
                    break;
                case 3:
                    if (!TextUtils.isEmpty(question.getDate_answer())) {
                        question.setIs_answer(true);
                    }
                    break;
                case 6:
                    // Only photo slots with a non-empty key count as taken. For example, with
                    // min_take_photo_count 2, three slots of which two have keys make the question
                    // answered.
                    int takePhotoCount = 0;
                    for (TakePhotoObject object : question.getTake_photo_objects()) {
                        object.setServerActivityId(activityId);
                        object.setServerQuestionId(question.getQuestion_id());
                        if (!TextUtils.isEmpty(object.getKey())) {
                            takePhotoCount++;
                        }
                    }
                    if (takePhotoCount >= question.getMin_take_photo_count()) {
                        question.setIs_answer(true);
                    }
                    takePhotoObjectList.addAll(question.getTake_photo_objects());

                    break;
            }

            // Preview data is always marked answered, whatever its type or content.
            if (isPreviewData) {
                question.setIs_answer(true);
            }
        }
        // Questions are saved first, then branches, then photo objects. The last two batches are
        // skipped when they are empty.
        DataSupport.saveAll(questionList);
        if (branchList.size() > 0) {
            DataSupport.saveAll(branchList);
        }
        if (takePhotoObjectList.size() > 0) {
            DataSupport.saveAll(takePhotoObjectList);
        }
    }

    /**
     * Returns early when the activity has no questions. This also means firstSQ and lastSQ below
     * are never null.
     */
    public void deleteSmartQuestions(String activityId) {
        if (!DataSupport.isExist(SmartQuestion.class, "activity_id = ?", activityId)) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = Connector.getDatabase();
        // Photo and branch rows are removed by the activity id stamped on them in
        // saveSmartQuestions. Upload records for the activity are removed at the same time.
        sqLiteDatabase.execSQL("delete from takephotoobject where serveractivityid = ?", new Object[]{activityId});
        sqLiteDatabase.execSQL("delete from branch where serveractivityid = ?", new Object[]{activityId});
        sqLiteDatabase.execSQL("delete from uploadfile where activity_id = ?", new Object[]{activityId});

        // The first and last questions in sort order give the id range used to remove their
        // poi-property link rows. This relies on the question rows still existing at this point,
        // so the question delete must come last.
        SmartQuestion firstSQ = DataSupport.where("activity_id = ?", activityId)
                .order("sort_index")
                .findFirst(SmartQuestion.class);
        SmartQuestion lastSQ = DataSupport.where("activity_id = ?", activityId)
                .order("sort_index")
                .findLast(SmartQuestion.class);
        sqLiteDatabase.execSQL("delete from smartquestion_poi_properties where smartquestion_id >= "+firstSQ.getId()+" and smartquestion_id <= "+lastSQ.getId());

        // Deleting the question rows last keeps the range lookup above valid.
        sqLiteDatabase.execSQL("delete from smartquestion where activity_id = ?", new Object[]{activityId});
    }

    /**
     * Deletes only template rows of the task; rows that belong to activities are left alone.
     */
    public void deleteSmartQuestionsTemplate(String task) {
        // The existence check also counts activity rows of the task, so firstSQ and lastSQ can
        // still be null below, which is why they are checked.
        if (!DataSupport.isExist(SmartQuestion.class, "task = ?", task)) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = Connector.getDatabase();

        sqLiteDatabase.execSQL("delete from branch where task = ? and is_template = 1", new Object[]{task});

        SmartQuestion firstSQ = DataSupport.where("task = ? and is_template = ?", task,"1")
                .order("sort_index")
                .findFirst(SmartQuestion.class);
        SmartQuestion lastSQ = DataSupport.where("task = ? and is_template = ?", task,"1")
                .order("sort_index")
                .findLast(SmartQuestion.class);
        // Without template questions there is no id range, so the poi-property delete is skipped.
        if(firstSQ != null && lastSQ!=null) {
            sqLiteDatabase.execSQL("delete from smartquestion_poi_properties where smartquestion_id >= " + firstSQ.getId() + " and smartquestion_id <= " + lastSQ.getId());
        }

        // The template questions go last, after their branches and link rows.
        sqLiteDatabase.execSQL("delete from smartquestion where  task = ? and is_template = 1", new Object[]{task});
    }

    /**
     * 加载出所有展开的子数据
     * 以及之后连续的上级为展开状态的同级数据
     */
    private boolean needSave;

    /**
     * Loads on a new thread and posts the list to handler with what 0, so the result arrives on
     * the handler's thread. With a null handler the work and any saves still happen, but nothing
     * is delivered.
     */
    public void getChildrenQuestion(String activityId, String parentQuestionId, Handler handler) {

        // Reset inside the worker thread under the lock, because the recursive call only ever sets
        // this flag to true.
        new Thread(() -> {
            List<SmartQuestion> list;
            // Locking on the helper also stops this from running at the same time as the
            // synchronized save methods, which lock on the same object.
            synchronized (this) {
                needSave = false;
                list = getChildrenQuestion(activityId, parentQuestionId, true, 0, null);
            }
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = list;
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();


    }

    /**
     * Inserts the visible children of parentQuestionId at index and marks each scanned question as
     * opened. It then goes down into the first question that has unfolded children. For example,
     * children [A,B,C] where A unfolds its children [A1,A2] give [A,A1,A2,B,C].
     */
    private List<SmartQuestion> getChildrenQuestion(String activityId, String parentQuestionId, boolean needShow, int index, List<SmartQuestion> smartQuestionList) {

        if (smartQuestionList == null) {
            smartQuestionList = new ArrayList<>();

        }

        /*    需要显示的数据为1,不需要显示的数据为0    */
        List<SmartQuestion> list = DataSupport.where("activity_id = ? and parent_question = ? and need_show = ?", activityId, parentQuestionId, needShow ? "1" : "0")
                .order("sort_index")
                .find(SmartQuestion.class, true);//附带所有选项
        //添加数据
        smartQuestionList.addAll(index, list);
        // The size is read after the insert. The scan therefore covers this level's new rows plus
        // any rows after them that came from outer levels.
        int l = smartQuestionList.size();
        for (int i = index; i < l; i++) {
            SmartQuestion sq = smartQuestionList.get(i);
            if (!sq.isIs_be_opened()) {
                //需要写入数据库
                sq.setIs_be_opened(true);
                if (!needSave) {
                    needSave = true;
                }
            }
            // The recursive call inserts the children right after sq and scans from there to the
            // end of the list, including the remaining siblings. That is why this level stops
            // after the call.
            if (sq.is_unfold_children()) {
                getChildrenQuestion(activityId, sq.getQuestion_id(), needShow, i + 1, smartQuestionList);
                break;
            }
        }

        // The whole list is written back only when some question changed from unopened to opened,
        // during this call or an earlier one.
        if (smartQuestionList.size() > 0 && needSave) {
            DataSupport.saveAll(smartQuestionList);
        }

        return smartQuestionList;
    }

    /**
     * 获取父节点下所有子节点
     *
     * @param activityId
     * @param parentQuestionId
     * @param handler
     */
    public void getAllNeedShowQuestionWithMostParent(String activityId, String parentQuestionId, Handler handler) {
        // Unlike getChildrenQuestion, this runs without the helper's lock. The list is delivered
        // through handler with what 0, and nothing is delivered when handler is null.
        new Thread(() -> {
            List<SmartQuestion> sqList = new ArrayList<>();
            getAllNeedShowQuestionWithMostParent(activityId, parentQuestionId, 0, sqList);
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.obj = sqList;
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Same walk as getChildrenQuestion, but without writes. It attaches branches or photo slots,
     * and it opens a child only when the child has children, is unfolded, and does not show its
     * children on a separate page.
     */
    private void getAllNeedShowQuestionWithMostParent(String activityId, String parentQuestionId, int index, List<SmartQuestion> smartQuestionList) {
        if (smartQuestionList == null) {
            return;
        }
        List<SmartQuestion> list = DataSupport.where("activity_id = ? and parent_question = ? and need_show = ?", activityId, parentQuestionId, "1")
                .order("sort_index").find(SmartQuestion.class);

        if (list.size() > 0) {

            int remainingMustAnswerChildren = 0;

            for (SmartQuestion sq : list) {
                if ("multi".equals(sq.getType()) ||
                        "single".equals(sq.getType()) ||
                        "simple_single".equals(sq.getType())) {
                    List<Branch> branchList = DataSupport.where("smartquestion_id = ?", sq.getId() + "")
                            .find(Branch.class);
                    sq.setBranches(branchList);
                } else if ("photo".equals(sq.getType())) {
                    List<TakePhotoObject> photoList = DataSupport.where("serveractivityid = ? and serverquestionid = ?", activityId, sq.getQuestion_id())
                            .find(TakePhotoObject.class);
                    sq.setTake_photo_objects(photoList);
                }

                // Counts the children that still need an answer: required, unanswered, not
                // read-only, and not "only_show". getRemainingMustAnswerChildren runs the same
                // count in SQL.
                if (sq.isNeed_answer() && !sq.is_answer() && !sq.is_readonly() && !sq.getType().equals("only_show")) {
                    remainingMustAnswerChildren++;
                }
            }

            // At index 0 the list has no parent above the children. Otherwise the row just before
            // index is the parent that triggered this call, and it records that it has visible
            // children and how many of them still need an answer.
            if (index != 0 && index <= smartQuestionList.size()) {
                SmartQuestion parentSQ = smartQuestionList.get(index - 1);
                parentSQ.setHave_need_show_children(true);
                parentSQ.setRemaining_must_answer_children(remainingMustAnswerChildren);
            }

            // When no visible children are found, nothing is inserted and the parent's flags stay
            // unchanged.
            smartQuestionList.addAll(index, list);
        }

        // The scan covers the newly inserted children and then the rest of the list. After the
        // first match it goes down into that question and stops, because the deeper call continues
        // the scan.
        int l = smartQuestionList.size();
        for (int i = index; i < l; i++) {

            SmartQuestion smartQuestion = smartQuestionList.get(i);
            // A question whose children open on their own page is not expanded here, even when it
            // is unfolded.
            if (smartQuestion.isHas_child() && !smartQuestion.is_children_open_in_page() && (smartQuestion.is_unfold() || smartQuestion.is_unfold_children())) {
                getAllNeedShowQuestionWithMostParent(activityId, smartQuestion.getQuestion_id(), i + 1, smartQuestionList);
                break;
            }
        }

    }

    /**
     * Counts only direct children, and only visible ones. Boolean columns are matched as "1" and
     * "0".
     */
    public int getRemainingMustAnswerChildren(String activityId, String questionId) {
        return DataSupport.where("activity_id = ? and parent_question = ? and need_show = ? and need_answer = ? and is_answer = ? and is_readonly = ? and type <>?",
                activityId, questionId, "1", "1", "0", "0", "only_show")
                .count(SmartQuestion.class);
    }

    /**
     * 加载数据采集的数据
     * 数据采集展示全部数据
     *
     * @param activityId
     */
    public List<SmartQuestion> getSmartQuestions(String activityId) {
        // A null activity id gives null, while an activity without rows gives an empty list.
        if (activityId == null) {
            return null;
        }
        List<SmartQuestion> list = DataSupport.where("activity_id = ?", activityId)
                .order("sort_index")
                .find(SmartQuestion.class);

        if (list.size() > 0) {
            // Runs one extra query for each choice or photo question. Choice questions get their
            // branches by row id; photo questions get their slots by activity id and question id.
            for (SmartQuestion sq : list) {
                if ("multi".equals(sq.getType()) ||
                        "single".equals(sq.getType()) ||
                        "simple_single".equals(sq.getType())) {
                    List<Branch> branchList = DataSupport.where("smartquestion_id = ?", sq.getId() + "")
                            .find(Branch.class);
                    sq.setBranches(branchList);
                } else if ("photo".equals(sq.getType())) {
                    List<TakePhotoObject> photoList = DataSupport.where("serveractivityid = ? and serverquestionid = ?", activityId, sq.getQuestion_id())
                            .find(TakePhotoObject.class);
                    sq.setTake_photo_objects(photoList);
                }
            }
        }
        return list;
    }

    /**
     * Folds every sibling that has children and is unfolded, then unfolds sq. Siblings therefore
     * act as an accordion, with sq the one left open. Nothing happens for root questions or when
     * sq cannot open children.
     */
    public void setSameParentQuestionsFoldChildren(String activityId, SmartQuestion sq) {
        if (sq.isCanOpenChildren() && sq.getParent_question() != null) {
            SmartQuestion updateSQ = new SmartQuestion();
            updateSQ.setToDefault("is_unfold");
            // setToDefault is how LitePal writes a default value, here false, in a bulk update. A
            // setter call with false would not be counted as a change.
            updateSQ.updateAll("activity_id = ? and parent_question = ? and has_child = ? and is_unfold = ?", activityId, sq.getParent_question(), "1", "1");
            sq.setIs_unfold(true);
            sq.saveThrows();

        }
    }

    /**
     * 设置选择的数据需要显示，设置它父节点为展开显示状态，展开父节点所有上级为false
     *
     * @param sq
     * @param isFirst
     */
    private String parentQuestionId;

    /**
     * Makes sq reachable by unfolding each ancestor up to the root and folding that ancestor's
     * siblings. It returns the id of the highest ancestor whose children open on their own page,
     * or null. The outermost call must pass isFirst true to clear the shared field.
     */
    public String setSmartQuestionMustShow(SmartQuestion sq, boolean isFirst) {
        if (isFirst) {
            parentQuestionId = null;
        }
        // A root question needs no unfolding and just returns whatever earlier levels recorded.
        if (sq.getParent_question() == null) {
            return parentQuestionId;
        }
        SmartQuestion parentSQ = DataSupport.where("activity_id = ? and question_id = ?", sq.getActivity_id(), sq.getParent_question())
                .findLast(SmartQuestion.class);
        // Each higher level overwrites this value. For example, with sq under B under the root A,
        // where only A opens its children on a page, the method returns A.
        if (parentSQ.is_children_open_in_page()) {
            parentQuestionId = parentSQ.getQuestion_id();
        }
        SmartQuestion updateParentSQ = new SmartQuestion();
        // Folds every question under the grandparent, including the parent itself, before the
        // parent is unfolded again. Only the path to sq then stays open.
        if (parentSQ.getParent_question() != null) {
            SmartQuestion updateSQ = new SmartQuestion();
            updateSQ.setToDefault("is_unfold");
            // The condition matches siblings by parent only, so questions without children are
            // reset to the default as well.
            updateSQ.updateAll("activity_id = ? and parent_question = ?", parentSQ.getActivity_id(), parentSQ.getParent_question());
            if (!parentSQ.is_children_open_in_page()) {
                updateParentSQ.setIs_unfold(true);
                updateParentSQ.update(parentSQ.getId());
            }
            // Goes up one level. Each level sets is_unfold on its own parent, until it reaches a
            // root question.
            setSmartQuestionMustShow(parentSQ, false);
        } else {
            // A root parent has no siblings to fold. It is only unfolded, and only when it does
            // not open its children on a separate page.
            if (!parentSQ.is_children_open_in_page()) {
                updateParentSQ.setIs_unfold(true);
                updateParentSQ.update(parentSQ.getId());
            }
        }

        return parentQuestionId;
    }

    /**
     * 获取需要计算公式的问题
     *
     * @param activityId
     * @return
     */
    public List<SmartQuestion> getNeedOperationFormulaQuestions(String activityId) {
        // Returns the questions flagged for manual formula calculation, in display order. Any
        // exception is printed and turned into null, so callers must handle null as well as an
        // empty list.
        try {
            return DataSupport.where("activity_id = ? and " +
                            "need_calc_formulas_by_manual = ?",
                    activityId, "1")
                    .order("sort_index")
                    .find(SmartQuestion.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
