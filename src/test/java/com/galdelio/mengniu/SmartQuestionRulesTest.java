/*
 * Tests how the smart-question answer page applies branch, formula and required-question rules
 * during one store visit. Both tests start the visit through startVisit, then read what the page
 * shows and what the local LitePal store saved for that activity_id. The first test chooses a
 * branch of the opening question, enters fridge counts through the calculator and checks which
 * rows appear or vanish and which answers are kept or computed. The second test submits with
 * nothing answered, then follows the prompt to the first required question and checks the back-end
 * status.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.galdelio.mengniu.activities.SmartQuestionsAnswerActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.entities.SmartQuestion;

import org.junit.Test;
import org.litepal.crud.DataSupport;

/** The rules a visit's answers follow: branches, formulas and required questions. */
public class SmartQuestionRulesTest extends SmartSurveyTestBase {
    /**
     * Question ids that the tests look up with question() together with the visit's activity_id;
     * OPEN is also the id the required-question prompt must jump to.
     */
    static final String OPEN = "6c0000000000000000000001", FRIDGES = "6c0000000000000000000002",
            SHORTFALL = "6c0000000000000000000009";

    /**
     * Reads a question's saved answer from the local database; findFirst gives null when no row
     * matches, so the callers assume the visit has already stored these questions.
     */
    static SmartQuestion question(String activityId, String questionId) {
        return DataSupport.where("activity_id = ? and question_id = ?", activityId, questionId)
                .findFirst(SmartQuestion.class);
    }

    @Test
    public void branchesShowTheirQuestionsAndFormulasCheckAndComputeAnswers() {
        SmartQuestionEntranceActivity entrance = startVisit();
        String id = entrance.getIntent().getStringExtra("activity_id");
        SmartQuestionsAnswerActivity answer = openGroup(entrance, 0);
        row(answer, "门店是否营业");
        // Before any branch is picked, scrollTo steps through every row and still finds no
        // fridge-count question.
        assertEquals(null, scrollTo(questions(answer), "冰柜数量"));

        // 未营业 asks for the reason; 营业 asks for the fridges instead.
        choose(answer, "门店是否营业", "未营业");
        assertNotNull(row(answer, "未营业原因"));
        assertEquals(null, scrollTo(questions(answer), "冰柜数量"));
        choose(answer, "门店是否营业", "营业");
        assertNotNull(row(answer, "冰柜数量"));
        // The reason row leaves only after the list redraws, so this polls rather than asserting
        // at once.
        waitUntil(() -> scrollTo(questions(answer), "未营业原因") == null);

        // An open store with no fridge fails the check and loses the answer.
        calculate(answer, "冰柜数量", "0");
        // The rejected count is checked in the stored answer, not on screen; the polling allows
        // for the save happening later.
        waitUntil(() -> !question(id, FRIDGES).is_answer());
        // A valid count is kept, and the shortfall is computed from it: 3 - 2.
        calculate(answer, "冰柜数量", "2");
        waitUntil(() -> "1".equals(question(id, SHORTFALL).getNumber_answer()));
        assertEquals("2", question(id, FRIDGES).getNumber_answer());
    }

    @Test
    public void submittingWithUnansweredRequiredQuestionsPointsToTheFirst() {
        SmartQuestionEntranceActivity entrance = startVisit();
        String id = entrance.getIntent().getStringExtra("activity_id");
        // Submits at once, with every required question still unanswered.
        entrance.findViewById(R.id.tvConfirm).performClick();
        // The expected prompt is built with the title of the first unanswered required question.
        String prompt = app.getString(R.string.have_un_answer_question, "门店是否营业");
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing()
                && findByText(latestDialog().getWindow().getDecorView(), prompt) != null);
        // Confirming the prompt is what starts the answer page opened below.
        confirmPrompt();

        // "To answer" opens the question's group at the question.
        SmartQuestionsAnswerActivity answer = start(entrance, SmartQuestionsAnswerActivity.class);
        assertEquals(OPEN, answer.getIntent().getStringExtra("mustShowQuestionId"));
        assertNotNull(row(answer, "门店是否营业"));
        synchronized (backend) {
            assertEquals("answering", backend.state().find("activities", "activity_id", id).get("status").getAsString());
        }
        // Jumping to the question stores no answer for it.
        assertFalse(question(id, OPEN).is_answer());
    }
}
