/*
 * Walks a store visit through the smart-question screens against a local back end and checks what
 * the back end stored. answerAll fills the three groups in order from the entrance, including a
 * child page under the third, and submit confirms and picks the dialog's left button for uploading
 * photos now. The tests then read the back end's copy of the visit by its activity_id. One follows
 * the photo from uploading to committed and fetches it over HTTP; the other reopens the submitted
 * visit and turns it back to answering.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galdelio.backend.State;
import com.galdelio.mengniu.activities.SmartQuestionsAnswerActivity;
import com.galdelio.sszq.common.activities.SmartQuestionChildrenActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.UploadFile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.litepal.crud.DataSupport;

import java.net.HttpURLConnection;
import java.net.URL;

/** A store visit answered with smart questions and submitted, photos uploaded afterwards. */
public class StoreVisitTest extends SmartSurveyTestBase {

    /** The visit as the back end keeps it. */
    JsonObject visit(String activityId) {
        // Reads under the back end's lock and deep-copies, so the assertions work on a snapshot
        // that server threads cannot change afterwards.
        synchronized (backend) {
            return backend.state().find("activities", "activity_id", activityId).deepCopy();
        }
    }

    /**
     * Linear search by question_id; a missing answer fails the test with the id rather than
     * returning null.
     */
    static JsonObject answerOf(JsonObject visit, String questionId) {
        for (JsonElement e : visit.getAsJsonArray("smart_answers")) {
            if (questionId.equals(e.getAsJsonObject().get("question_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no answer for " + questionId);
    }

    /** Answers every group: choices with branches, numbers, a photo, regions and the child page. */
    void answerAll(SmartQuestionEntranceActivity entrance) {
        // Groups are opened by index 0, 1, 2; after each Complete the test returns to the entrance
        // before opening the next.
        SmartQuestionsAnswerActivity answer = openGroup(entrance, 0);
        choose(answer, "门店是否营业", "营业");
        calculate(answer, "冰柜数量", "2");
        answer.findViewById(R.id.tvComplete).performClick();
        returnTo(entrance, answer);

        answer = openGroup(entrance, 1);
        takePhotos(answer, "门头照片", 1);
        choose(answer, "在售品类", "纯牛奶", "酸奶");
        answer.findViewById(R.id.tvComplete).performClick();
        returnTo(entrance, answer);

        answer = openGroup(entrance, 2);
        // The calculator keys 4, . and 5 give the 4.5 checked after submit.
        calculate(answer, "主推产品售价", "4", ".", "5");
        // Region, province and market are chosen from broad to narrow, in that order.
        choose(answer, "所属大区", "华北大区");
        choose(answer, "所属省区", "北京省区");
        choose(answer, "所属市场", "朝阳市场");
        clickable(row(answer, "冰柜明细")).performClick();
        SmartQuestionChildrenActivity child = start(answer, SmartQuestionChildrenActivity.class);
        calculate(child, "冰柜温度", "5");
        child.findViewById(R.id.tvComplete).performClick();
        // The child page finishes asynchronously; its result is handed back to the answer page
        // only once it has finished.
        waitUntil(child::isFinishing);
        returnTo(answer, child);
        answer.findViewById(R.id.tvComplete).performClick();
        returnTo(entrance, answer);
    }

    /** Submits from the entrance and picks "upload now" for the photos. */
    void submit(SmartQuestionEntranceActivity entrance) {
        entrance.findViewById(R.id.tvConfirm).performClick();
        confirmPrompt();
        // The upload choice dialog appears after the prompt is confirmed, so the test waits until
        // its left button is visible.
        waitUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.tvLeft) != null
                && latestDialog().findViewById(R.id.tvLeft).getVisibility() == View.VISIBLE);
        latestDialog().findViewById(R.id.tvLeft).performClick();
        // Runs queued work so the submit has finished before the caller asserts.
        idle();
    }

    @Test
    public void fieldUserVisitsAStoreAnswersSubmitsAndUploadsThePhoto() throws Exception {
        SmartQuestionEntranceActivity entrance = startVisit();
        answerAll(entrance);
        submit(entrance);
        assertTrue(entrance.isFinishing());
        // The entrance reports SUBMIT_UA_SUCCESS to whoever started it.
        assertEquals(SmartQuestionEntranceActivity.SUBMIT_UA_SUCCESS, shadowOf(entrance).getResultCode());

        JsonObject visit = visit(entrance.getIntent().getStringExtra("activity_id"));
        assertEquals("submit", State.str(visit, "status"));
        assertEquals(true, answerOf(visit, "6c0000000000000000000001").getAsJsonArray("branches")
                .get(0).getAsJsonObject().get("selected").getAsBoolean());
        assertEquals("2", answerOf(visit, "6c0000000000000000000002").get("number_answer").getAsString());
        // The shortfall formula: 3 - 2.
        assertEquals("1", answerOf(visit, "6c0000000000000000000009").get("number_answer").getAsString());
        assertEquals("4.5", answerOf(visit, "6c0000000000000000000006").get("number_answer").getAsString());
        assertEquals("朝阳市场", answerOf(visit, "6c0000000000000000000008").get("string_answer").getAsString());
        assertEquals("5", answerOf(visit, "6c0000000000000000000025").get("number_answer").getAsString());
        String photo = answerOf(visit, "6c0000000000000000000003").getAsJsonArray("take_photo_objects")
                .get(0).getAsJsonObject().get("key").getAsString();

        // The photo waits for the upload service, which hands it to the cloud.
        assertEquals("uploading", DataSupport.where("file_key = ?", photo).findFirst(UploadFile.class).getStatus());
        uploadFiles();
        assertEquals("committed", DataSupport.where("file_key = ?", photo).findFirst(UploadFile.class).getStatus());
        // Fetching the key from the back end proves the file itself arrived, not just its status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/files/" + photo)
                .openConnection();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aSubmittedVisitCanBeReopenedForChangesWithinTheHour() {
        SmartQuestionEntranceActivity entrance = startVisit();
        String id = entrance.getIntent().getStringExtra("activity_id");
        answerAll(entrance);
        submit(entrance);

        // The visit records open the submitted visit's entrance, which offers the change.
        SmartQuestionEntranceActivity again = Robolectric.buildActivity(SmartQuestionEntranceActivity.class,
                new Intent(app, SmartQuestionEntranceActivity.class).putExtra("activity_id", id)).setup().get();
        TextView confirm = again.findViewById(R.id.tvConfirm);
        waitUntil(() -> "修改拜访记录".equals(confirm.getText().toString()));
        confirm.performClick();
        confirmPrompt();
        // After the change is confirmed, the button returns to the survey-complete label and the
        // back end holds the visit as answering again.
        waitUntil(() -> app.getString(R.string.complete_store_survey).equals(confirm.getText().toString()));
        assertEquals("answering", State.str(visit(id), "status"));
    }
}
