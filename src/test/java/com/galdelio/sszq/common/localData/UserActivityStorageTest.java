/*
 * Round trip of a user activity through the local database. A UA parsed from server-shaped JSON is
 * stored with saveOrUpdateUA, and two of its questions are answered through updateSimpleQuestion.
 * The result is then read back both as the full activity and as the submit body that getUAAnswer
 * builds. Other tests store a fresh server copy over the answered one, delete the activity with
 * its rows, and follow photo rows from waiting, through the not-uploaded entry, to uploading.
 * storeAndAnswer is the shared setup each test runs first.
 */
package com.galdelio.sszq.common.localData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdelio.mengniu.AppTestBase;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A UA as the server sends it, stored and answered the way the answer screen does it, then read
 * back as submission reads it.
 */
public class UserActivityStorageTest extends AppTestBase {

    // q1 may be skipped when branch 0 of q0 is chosen, q2 when branch 1 is.
    private static final String UA_JSON = ("{'_id':'ua1','title':'Visit','status':'answering','task':'t1',"
            + "'task_flag':'normal','poi':{'name':'Shop A'},'paper':{'_id':'p1','questions':["
            + "{'_id':'q0','question_string':'Open?','type':'single','branches':["
            + "{'_id':'b0','display_value':'No'},{'_id':'b1','display_value':'Yes'}]},"
            + "{'_id':'q1','question_string':'Note','type':'blank','max_picker_photo_count':2,"
            + "'optional_question_branches':[{'question_index':0,'branch_index':0}]},"
            + "{'_id':'q2','question_string':'Fridges','type':'number_blank',"
            + "'optional_question_branches':[{'question_index':0,'branch_index':1}]}]}}").replace('\'', '"');

    /**
     * Parses a new object on each call, so every saveOrUpdateUA gets an unanswered copy with no
     * branch selected.
     */
    private static UserActivity fromServer() {
        return SSZQNetWork.getGson().fromJson(UA_JSON, UserActivity.class);
    }

    /** Stores the UA as a grab does, then answers q0 with "Yes" and q1 with a note and a photo. */
    private static void storeAndAnswer() {
        UserActivityDBHelper.getInstance().saveOrUpdateUA("ua1", fromServer());
        // Answers are written onto questions read back from storage, not onto the parsed copy.
        List<Question> questions = UserActivityDBHelper.getInstance()
                .getUserActivityWithoutAnyContentDetails("ua1").getPaper().getQuestions();
        Question q0 = questions.get(0);
        // Index 1 is the "Yes" branch; by the optional_question_branches in UA_JSON, it is the
        // choice that makes q2 skippable.
        q0.getBranches().get(1).setSelected(true);
        q0.setAnswer(true);
        QuestionDBHelper.getInstance().updateSimpleQuestion(q0);
        Question q1 = questions.get(1);
        q1.setString_answer("closed for repair");
        // The singleton list is copied into an ArrayList, so the question holds a list that can be
        // changed later.
        q1.setPicker_photos(new ArrayList<>(Collections.singletonList("k1.jpg")));
        q1.setAnswer(true);
        QuestionDBHelper.getInstance().updateSimpleQuestion(q1);
    }

    @Test
    public void answersAreReadBackAndSkippedQuestionsGoOutAsStubs() {
        storeAndAnswer();

        // The full read must return the stored poi, all three questions in paper order, the
        // selection on branch 1 only, and the note and photo list of q1.
        UserActivity ua = UserActivityDBHelper.getInstance().getUserActivity("ua1");
        assertEquals("Shop A", ua.getPoi().getName());
        List<Question> questions = ua.getPaper().getQuestions();
        assertEquals(3, questions.size());
        assertEquals("q2", questions.get(2).getQuestion_id());
        List<Branch> branches = questions.get(0).getBranches();
        assertEquals(2, branches.size());
        assertFalse(branches.get(0).isSelected());
        assertTrue(branches.get(1).isSelected());
        assertEquals("closed for repair", questions.get(1).getString_answer());
        assertEquals(Collections.singletonList("k1.jpg"), questions.get(1).getPicker_photos());

        // The questions of the submit body, as SSZQUAApiImpl.submitUA serialises them.
        Gson gson = SSZQNetWork.getGson();
        // getUAAnswer keeps one entry per question. q0's JSON uses _id for the question id and
        // carries the selected flag on its branches, while q1 carries its string_answer.
        List<Question> answers = UserActivityDBHelper.getInstance().getUAAnswer(ua).getPaper().getQuestions();
        assertEquals(3, answers.size());
        JsonObject q0 = gson.toJsonTree(answers.get(0)).getAsJsonObject();
        assertEquals("q0", q0.get("_id").getAsString());
        assertTrue(q0.getAsJsonArray("branches").get(1).getAsJsonObject().get("selected").getAsBoolean());
        assertEquals("closed for repair", gson.toJsonTree(answers.get(1)).getAsJsonObject().get("string_answer").getAsString());
        // q2 is skipped by the "Yes": only its text and references keep its place.
        assertNull(answers.get(2).getQuestion_id());
        // A skipped question loses its id but keeps its text and its one
        // optional_question_branches reference.
        assertEquals("Fridges", answers.get(2).getQuestion_string());
        assertEquals(1, answers.get(2).getOptional_question_branches().size());
    }

    @Test
    public void freshCopyReplacesTheStoredOneAndDeleteRemovesAll() {
        storeAndAnswer();
        // A waiting upload row for q1's photo, so the delete below has a file row of ua1 to
        // remove.
        new UploadFile("k1.jpg", UploadFile.WAITING, "ua1", "Visit", "q1", "Note", "blank", "Shop A").save();

        // Storing a fresh server copy over the answered one leaves one UA, one paper, three
        // questions and two branches, and it drops the local selection of branch 1. Branch rows
        // are counted over the whole table with the always-true condition 1 = 1.
        UserActivityDBHelper.getInstance().saveOrUpdateUA("ua1", fromServer());
        assertEquals(1, DataSupport.where("activity_id = ?", "ua1").count(UserActivity.class));
        assertEquals(1, DataSupport.where("activity_id = ?", "ua1").count(Paper.class));
        assertEquals(3, DataSupport.where("activity_id = ?", "ua1").count(Question.class));
        assertEquals(2, DataSupport.where("1 = 1").count(Branch.class));
        assertFalse(UserActivityDBHelper.getInstance().getUserActivity("ua1")
                .getPaper().getQuestions().get(0).getBranches().get(1).isSelected());

        // Deleting ua1 removes the activity and its paper, questions, branches and upload rows, so
        // getUserActivity returns null and every count is zero.
        UserActivityDBHelper.getInstance().deleteUserActivity("ua1");
        assertNull(UserActivityDBHelper.getInstance().getUserActivity("ua1"));
        assertEquals(0, DataSupport.where("activity_id = ?", "ua1").count(Paper.class));
        assertEquals(0, DataSupport.where("activity_id = ?", "ua1").count(Question.class));
        assertEquals(0, DataSupport.where("1 = 1").count(Branch.class));
        assertEquals(0, DataSupport.where("activity_id = ?", "ua1").count(UploadFile.class));
    }

    @Test
    public void waitingFilesMakeOneUnUploadedEntryAndGoUploading() {
        storeAndAnswer();
        UserActivity ua = UserActivityDBHelper.getInstance().getUserActivity("ua1");
        // What SSZQAnswerActivity.submit() stores: a waiting row per picked photo, then the
        // activity and store names stamped on every row of the activity.
        List<UploadFile> files = new ArrayList<>();
        // Two picture rows in WAITING, saved together; they carry no activity or store names until
        // the updateAll below.
        for (String key : new String[]{"k1.jpg", "k2.jpg"}) {
            UploadFile file = new UploadFile();
            file.setActivity_id("ua1");
            file.setFile_key(key);
            file.setType(UploadFile.PICTURE);
            file.setStatus(UploadFile.WAITING);
            files.add(file);
        }
        DataSupport.saveAll(files);
        // An object with only the names set. LitePal's updateAll writes only fields that were
        // assigned, so these rows keep their key, type and status.
        UploadFile names = new UploadFile();
        names.setActivity_name(ua.getTitle());
        names.setPoi_name(ua.getPoi().getName());
        names.updateAll("activity_id = ?", "ua1");

        // After the answers went up, the files still waiting are listed once as not uploaded.
        List<String> ids = Collections.singletonList("ua1");
        // The first call finds the two waiting files and returns true. The second returns false
        // and adds no entry, so one UnUploadFileUA remains. Its file_number of 2 counts k1.jpg and
        // k2.jpg, its names and file_dir match the UA, and the activity's status has turned to
        // submit.
        assertTrue(UserActivityDBHelper.getInstance().updateOrSavePhotoFileStatusByUAIds(ids));
        assertFalse(UserActivityDBHelper.getInstance().updateOrSavePhotoFileStatusByUAIds(ids));
        assertEquals(1, UnUploadFileUA.getUnUploadUACount());
        UnUploadFileUA entry = DataSupport.findLast(UnUploadFileUA.class);
        assertEquals(2, entry.getFile_number());
        assertEquals("Visit", entry.getActivity_name());
        assertEquals("Shop A", entry.getPoi_name());
        assertEquals(ua.getFileDir(), entry.getFile_dir());
        assertEquals("submit", UserActivityDBHelper.getInstance().getUserActivity("ua1").getStatus());

        // SSZQAnswerActivity.startUploadFile(): the waiting rows turn to uploading for the service.
        UploadFile uploading = new UploadFile();
        uploading.setStatus(UploadFile.UPLOADING);
        // Only rows of ua1 still in WAITING move to UPLOADING. Afterwards none waits, both are
        // queued, and the second row keeps the poi name and PICTURE type it had before.
        uploading.updateAll("activity_id=? and status=?", "ua1", UploadFile.WAITING);
        assertEquals(0, DataSupport.where("status = ?", UploadFile.WAITING).count(UploadFile.class));
        List<UploadFile> queued = DataSupport.where("status = ?", UploadFile.UPLOADING).find(UploadFile.class);
        assertEquals(2, queued.size());
        assertEquals("Shop A", queued.get(1).getPoi_name());
        assertEquals(UploadFile.PICTURE, queued.get(1).getType());
    }
}
