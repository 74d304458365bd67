/*
 * Stores and loads survey activities (UserActivity) and their attached objects with LitePal.
 * Saving writes each unsaved attached object, then both papers through PaperDBHelper, then the
 * activity row. Loading takes the latest activity row for an id and attaches its normal and
 * training papers, either in full or without content details. Other methods build an answer view
 * of a paper, queue activities with waiting uploads for later upload, drop photo records whose
 * files are missing, and create placeholder activities for new-store surveys.
 */
package com.galdelio.sszq.common.localData;

import android.text.TextUtils;

import com.galdelio.common.util.FileUtil;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.OptionalQuestionBranch;
import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.ResourceFile;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.TableContent;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.TimeSchedule;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class UserActivityDBHelper {

    private static volatile UserActivityDBHelper instance;

    public static UserActivityDBHelper getInstance() {
        if (instance == null) {
            synchronized (UserActivityDBHelper.class) {
                if (instance == null) {
                    instance = new UserActivityDBHelper();
                }
            }
        }

        return instance;
    }

    private UserActivityDBHelper() {

    }


    /**
     * Each attached object is saved only while it is not yet stored, so saving an activity that
     * was loaded from the database adds no duplicates of them.
     */
    public void saveUserActivity(UserActivity ua) {

        if (ua.getPoi() != null) {


            if (!ua.getPoi().isSaved()) {
                ua.getPoi().saveThrows();
            }
        }


        if (ua.getTime_schedules().size() > 0) {
            // Only the first entry's saved flag is checked, so the whole list is saved or skipped
            // together.
            if (!ua.getTime_schedules().get(0).isSaved()) {
                TimeSchedule.saveAll(ua.getTime_schedules());
            }
        }

        if (ua.getDescription_audio() != null) {
            // Audio is stored only when it has a non-empty key; video below follows the same rule
            // with its video key.
            if (!TextUtils.isEmpty(ua.getDescription_audio().getKey())) {
                if (!ua.getDescription_audio().isSaved()) {
                    ua.getDescription_audio().saveThrows();
                }
            }
        }

        if (ua.getUser_submit_poi_info() != null) {

            if (!ua.getUser_submit_poi_info().isSaved()) {
                ua.getUser_submit_poi_info().saveThrows();
            }
        }

        if (ua.getResource_files().size() > 0) {
            if (!ua.getResource_files().get(0).isSaved()) {

                ResourceFile.saveAll(ua.getResource_files());
            }
        }

        if (ua.getPhoto_quality() != null) {
            if (!ua.getPhoto_quality().isSaved()) {
                ua.getPhoto_quality().saveThrows();
            }
        }





        if(ua.getDescription_video()!=null){
            if(!TextUtils.isEmpty(ua.getDescription_video().getVideo_key())){
                if(!ua.getDescription_video().isSaved()){
                    ua.getDescription_video().saveThrows();
                }
            }
        }


        if (ua.getPaper() != null) {

            // The boolean picks the paper kind: false for the normal paper, true for the training
            // paper, as in the getPaper calls.
            PaperDBHelper.getInstance().savePaper(ua.getActivity_id(), ua.getPaper(), false);

        }


        if (ua.getTraining_paper() != null) {

            PaperDBHelper.getInstance().savePaper(ua.getActivity_id(), ua.getTraining_paper(), true);


        }

        // The activity row is written last and throws on failure; by then the attached objects are
        // already stored.
        ua.saveThrows();
    }


    /**
     * An empty id, or an id with no stored activity, is a no-op.
     */
    public void deleteUserActivity(String activity_id) {
        if (TextUtils.isEmpty(activity_id)) return;

        if (!DataSupport.isExist(UserActivity.class, "activity_id=?", activity_id)) {
            return;
        }

        // The full load is needed so the papers are attached for PaperDBHelper to delete.
        UserActivity ua = getUserActivity(activity_id);

        if (ua == null) {

            return;
        }
        // Upload records for the activity are removed whatever their status.
        DataSupport.deleteAll(UploadFile.class, "activity_id = ?", activity_id);

        if (ua.getPoi() != null) {

            ua.getPoi().delete();
        }

        if (ua.getUser_submit_poi_info() != null) {
            ua.getUser_submit_poi_info().delete();
        }


        PaperDBHelper.getInstance().deletePaper(ua.getPaper());


        PaperDBHelper.getInstance().deletePaper(ua.getTraining_paper());


        ua.delete();


        // The task flag is read from the in-memory object, so this still works after the row has
        // been deleted.
        if ("smart_survey".equals(ua.getTask_flag())) {

            SmartQuestionDBHelper.getInstance().deleteSmartQuestions(activity_id);

        }


    }


    public UserActivity getUserActivity(String activityId) {

        if (activityId == null) {
            return null;
        }

        // findLast returns the most recently stored row when several share the id; the eager flag
        // loads its associations.
        UserActivity ua = DataSupport.where("activity_id=?", activityId).findLast(UserActivity.class, true);

        if (ua == null) {
            return null;
        }



        Paper paper = PaperDBHelper.getInstance().getPaper(activityId, false);

        ua.setPaper(paper);


        Paper trainingPaper = PaperDBHelper.getInstance().getPaper(activityId, true);

        ua.setTraining_paper(trainingPaper);


        return ua;

    }


    /**
     * Attaches no training paper, and sets the normal paper only when exactly one non-training
     * paper row exists; with zero or several it is left unset.
     */
    public UserActivity getSimpleUserActivity(String activity_id) {
        UserActivity ua = DataSupport.where("activity_id = ?", activity_id)
                .findLast(UserActivity.class, true);

        if (ua == null) {
            return null;
        }

        List<Paper> papers = DataSupport.where("activity_id = ? and is_training_paper = ?",
                activity_id, "0")
                .find(Paper.class, true);

        if (papers.size() == 1) {
            ua.setPaper(papers.get(0));
        }


        return ua;
    }


    public UserActivity getUserActivityWithoutAnyContentDetails(String activityId) {
        if (activityId == null) {
            return null;
        }

        UserActivity ua = DataSupport.where("activity_id=?", activityId).findLast(UserActivity.class, true);

        if (ua == null) {
            return null;
        }


        Paper paper = PaperDBHelper.getInstance().
                getPaperWithoutAnyContentDetails(ua.getActivity_id(), false);

        ua.setPaper(paper);


        Paper trainingPaper = PaperDBHelper.getInstance()
                .getPaperWithoutAnyContentDetails(ua.getActivity_id(), true);

        ua.setTraining_paper(trainingPaper);


        return ua;

    }


    /**
     * updateAll on a fresh object writes only the fields set on it, plus the two reset to their
     * defaults. The "0" condition selects the task's activities whose training paper is not yet
     * completed.
     */
    public void commitTrainingPaper(String task) {

        UserActivity ua = new UserActivity();
        ua.setTraining_paper_completed(true);
        ua.setToDefault("start_answer_time");
        ua.setToDefault("end_answer_time");
        ua.updateAll("task = ? and training_paper_completed = ?",
                task, "0");


    }


    /**
     * Passing the activity's own id replaces the stored copy: the old activity and its data are
     * deleted first.
     */
    public void saveOrUpdateUA(String old_activity_id, UserActivity ua) {
        if (!TextUtils.isEmpty(old_activity_id)) {
            deleteUserActivity(old_activity_id);

        }

        saveUserActivity(ua);
    }


    /**
     * Returns null when there is no activity or paper; otherwise it rewrites the paper's question
     * list in place and returns the same object.
     */
    public UserActivity getUAAnswer(UserActivity ua) {


        if (ua == null) {
            return null;
        }

        if (ua.getPaper() == null) {
            return null;
        }
        List<Question> questions = ua.getPaper().getQuestions();

        List<Question> newQuestions = new ArrayList<>();

        for (Question question : questions) {


            List<OptionalQuestionBranch> oQBranches = question.getOptional_question_branches();


            // A question without optional branches always needs an answer.
            if (oQBranches.size() != 0) {

                // Each optional branch names a question index and a branch index. An index out of
                // range makes the question required; a selected target branch makes it not
                // required. E.g. with 5 questions and branch (2, 1), if question 2's branch 1 is
                // selected the question is skipped. If no break happens, the flag keeps its
                // earlier value.
                for (OptionalQuestionBranch oQBranch : oQBranches) {


                    if (oQBranch.getQuestion_index() > ua.getPaper().getQuestions().size() - 1) {
                        question.setNeedAnswer(true);
                        break;
                    }
                    Question qQ = ua.getPaper().getQuestions().get(oQBranch.getQuestion_index());


                    if (qQ.getBranches().size() == 0 || oQBranch.getBranch_index() > qQ.getBranches().size() - 1) {
                        question.setNeedAnswer(true);
                        break;
                    }


                    Branch branch = qQ.getBranches().get(oQBranch.getBranch_index());
                    if (branch.isSelected()) {
                        question.setNeedAnswer(false);
                        break;
                    }


                }

            } else {
                question.setNeedAnswer(true);
            }


            if (question.isNeedAnswer()) {

                // Table and price-table questions get their content reloaded with answers only;
                // other types stay as loaded.
                switch (question.getType()) {
                    case "table":

                        TableContent tableContent = TableContentDBHelper.getInstance().
                                getTableContentAnswer(question.getTable_content(), ua.getActivity_id(),
                                        question.getQuestion_id());
                        question.setTable_content(tableContent);

                        break;
                    case "price_table":

                        question.setPrice_content(PriceContentDBHelper.getInstance()
                                .getPriceContentAnswer(question.getPrice_content(), ua.getActivity_id(),
                                        question.getQuestion_id()));
                        break;
                }
                newQuestions.add(question);

            } else {


                // A question that needs no answer becomes a bare Question holding only its text
                // and branches, except logic_single, which is kept whole.
                if (question.getType().equals("logic_single")) {

                    newQuestions.add(question);

                } else {

                    Question newQuestion = new Question();

                    newQuestion.setQuestion_string(question.getQuestion_string());
                    newQuestion.setOptional_question_branches(question.getOptional_question_branches());

                    newQuestions.add(newQuestion);

                }


            }


        }


        // The new list has one entry per original question in the same order, so question_index
        // values in optional branches stay valid.
        ua.getPaper().setQuestions(newQuestions);


        return ua;
    }


    /**
     * Returns false for a null list, and true only when at least one activity got a new queue
     * entry.
     */
    public boolean updateOrSavePhotoFileStatusByUAIds(List<String> ua_ids) {

        if (ua_ids == null) {

            return false;
        }


        boolean isSave = false;


        for (String activity_id : ua_ids) {


            boolean isNeed_create_save = DataSupport.isExist(UploadFile.class, "activity_id = ? and status = ?", activity_id, "waiting");

            boolean isExist_unUploadFileUA = DataSupport.isExist(UnUploadFileUA.class, "activity_id = ? and type = ?", activity_id, "1");


            // An entry is created only when waiting upload files exist and no type 1 entry exists
            // yet, so repeated calls make no duplicates.
            if (isNeed_create_save && !isExist_unUploadFileUA) {

                isSave = true;

                UnUploadFileUA unUploadFileUA = new UnUploadFileUA();


                UserActivity ua = DataSupport.where("activity_id = ?", activity_id).findLast(UserActivity.class, true);


                int count = DataSupport.where("activity_id = ? and status = ?", activity_id, "waiting").count(UploadFile.class);

                // The directory comes from the last upload record that has one. The size falls
                // back to the activity's directory when it is 0, including when no such record
                // exists.
                UploadFile uploadFile = DataSupport.where("activity_id = ? and file_dir is not null", activity_id).findLast(UploadFile.class);
                if (uploadFile != null) {

                    unUploadFileUA.setFile_dir(uploadFile.getFile_dir());
                    long size = FileUtil.getAutoFileOrFilesSize(uploadFile.getFile_dir());
                    unUploadFileUA.setFiles_size(size);
                }

                unUploadFileUA.setActivity_id(activity_id);
                unUploadFileUA.setFile_number(count);
                unUploadFileUA.setType(1);

                if (ua != null) {

                    unUploadFileUA.setActivity_name(ua.getTitle());

                    if (unUploadFileUA.getFiles_size() == 0) {
                        unUploadFileUA.setFiles_size(FileUtil.getAutoFileOrFilesSize(ua.getFileDir()));
                    }

                    unUploadFileUA.setActivity_icon(ua.getPublish_group_logo());

                    if (unUploadFileUA.getFile_dir() == null) {

                        unUploadFileUA.setFile_dir(ua.getFileDir());
                    }

                    if (ua.getPoi() != null) {

                        unUploadFileUA.setPoi_name(ua.getPoi().getName());

                    }
                }


                unUploadFileUA.save();

                // A fresh object with only status set, so updateAll changes just that column for
                // the activity, and likewise for its smart questions.
                UserActivity update_ua = new UserActivity();
                update_ua.setStatus("submit");
                update_ua.updateAll("activity_id = ?", activity_id);

                SmartQuestion smartQuestion = new SmartQuestion();
                smartQuestion.setStatus("submit");
                smartQuestion.updateAll("activity_id = ?", activity_id);

            }


        }

        return isSave;
    }


    public boolean isAllPhotoQuestionIsHaveFile(UserActivity ua) {

        // Only smart-survey activities are checked; all others pass at once.
        if (!"smart_survey".equals(ua.getTask_flag())) {
            return true;
        }


        List<TakePhotoObject> takePhotoObjectList = DataSupport.where("serveractivityid = ?", ua.getActivity_id())
                .find(TakePhotoObject.class);


        for (TakePhotoObject takePhotoObject : takePhotoObjectList) {

            // Each photo is expected at fileDir/key. A missing or empty file gets its photo record
            // and upload record deleted.
            File file = new File(ua.getFileDir() + "/" + takePhotoObject.getKey());
            if (file.exists() && file.length() != 0) {

                continue;

            }
            DataSupport.deleteAll(TakePhotoObject.class, "serveractivityid = ? and key = ?",
                    ua.getActivity_id(), takePhotoObject.getKey());

            DataSupport.deleteAll(UploadFile.class, "file_key = ?", takePhotoObject.getKey());


            // Reloaded after the deletion, so the eager-loaded photo list no longer holds the
            // removed record.
            SmartQuestion smartQuestion = DataSupport.where("activity_id = ? and question_id = ?",
                    ua.getActivity_id(), takePhotoObject.getServerQuestionId())
                    .findLast(SmartQuestion.class, true);

            if (smartQuestion.isNeed_answer()) {


                // Marks the first required question that now has fewer photos than its minimum as
                // unanswered and returns false, leaving later photos unchecked; e.g. minimum 3
                // with 2 left returns false.
                if (smartQuestion.getMin_take_photo_count() > smartQuestion.getTake_photo_objects().size()) {

                    smartQuestion.setIs_answer(false);
                    smartQuestion.saveThrows();

                    return false;

                }


            }



        }

        return true;
    }


    public String createFindNewStoreUserActivity(boolean isNewFind, String task_id, String task_title) {

        UserActivity ua = new UserActivity();

        String activity_id;

        // A new find always uses one fixed id. An old find adds the task id, e.g. task "42" gives
        // "smartQuestionAddNewStoreByOld_42", so there is one placeholder per task.
        if (isNewFind) {

            activity_id = "smartQuestionAddNewStoreByNew";


        } else {

            activity_id = "smartQuestionAddNewStoreByOld_" + task_id;
        }
        ua.setActivity_id(activity_id);


        ua.setTask(task_id);
        if (isNewFind) {

            ua.setType("smartQuestionAddNewStoreByNew");
        } else {

            ua.setType("smartQuestionAddNewStoreByOld");
        }

        ua.setTask_flag("smart_survey");

        String title = "find_new_store" + task_title;
        ua.setTitle(title);


        // Using the activity's own id as the old id replaces any earlier placeholder with the same
        // id.
        getInstance().saveOrUpdateUA(ua.getActivity_id(), ua);


        return activity_id;
    }


}
