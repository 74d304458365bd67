/*
 * Formula tests for FormulaDBHelper. Question JSON is parsed with the app's Gson, stored as task
 * t1's template and copied into activity ua1. Formula JSON is stored under a publish version of
 * the same task. The answer helper then writes a number onto one ua1 question and runs
 * verifyFormulasBySQ on it, and each test reads the formulas' effect back from the database
 * through question. Questions and formulas must be stored before any answer is given.
 */
package com.galdelio.sszq.common.localData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdelio.mengniu.AppTestBase;
import com.galdelio.sszq.common.entities.Expression;
import com.galdelio.sszq.common.entities.FactorLeft;
import com.galdelio.sszq.common.entities.Formula;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Formulas and smart questions stored as SSZQUAApiImpl stores the server's replies, then run as
 * SmartQuestionsFragment runs them after a number is entered.
 */
public class FormulaDBHelperTest extends AppTestBase {

    /**
     * Single quotes are swapped for double quotes after the strings are joined, which keeps the
     * JSON free of escapes; this works only while no value holds an apostrophe. q1 and q2 set
     * need_calc_formulas while q3 leaves it out, and q3 is the question f1 writes to.
     */
    private static final String QUESTIONS = ("[{'question_id':'q1','type':'int_blank','need_show':true,'need_answer':true,"
            + "'need_calc_formulas':true,'sort_index':1},"
            + "{'question_id':'q2','type':'float_blank','need_show':true,'need_answer':true,'need_calc_formulas':true,'sort_index':2},"
            + "{'question_id':'q3','type':'float_blank','need_show':true,'need_answer':true,'sort_index':3}]").replace('\'', '"');
    // q3 = q1 + q2 whenever q1 >= 0; q2 must stay at most 100.
    private static final String FORMULAS = ("[{'_id':'f1','execute_sort_index':1,'expression_operator':'and',"
            + "'expression_question_ids_string':'q1,q2','expressions':[{'left_factors':[{'value':'q1'}],"
            + "'comparison_operator':'gte','right_factors':[{'type':'number','value':'0'}]}],"
            + "'assignments':[{'type':'answer','right_operator':'sum','left_factors':[{'value':'q3'}],"
            + "'right_factors':[{'type':'question_id','value':'q1'},{'type':'question_id','value':'q2'}]}]},"
            + "{'_id':'f2','execute_sort_index':2,'expression_operator':'and','expression_question_ids_string':'q2',"
            + "'expressions':[{'left_factors':[{'value':'q2'}],'comparison_operator':'lte',"
            + "'right_factors':[{'type':'number','value':'100'}],'tip':'At most 100'}],"
            + "'assignments':[{'type':'validation'}]}]").replace('\'', '"');

    /**
     * Reads the stored ua1 row for a question id from the database again on each call, so the
     * tests see what the helpers saved; findLast picks the newest matching row and the true
     * argument loads its associations too.
     */
    private static SmartQuestion question(String id) {
        return DataSupport.where("activity_id = ? and question_id = ?", "ua1", id).findLast(SmartQuestion.class, true);
    }

    /** What SmartQuestionsFragment does with a number the calculator hands back. */
    private static FormulaDBHelper.FormulaResult answer(String id, String number) {
        // The text and the double come from the same string, so number must be plain decimal text:
        // Double.valueOf throws NumberFormatException on anything else.
        SmartQuestion sq = question(id);
        sq.setNumber_answer(number);
        sq.setFormula_number_value(Double.valueOf(number));
        sq.setIs_answer(true);
        sq.saveThrows();
        // The tests treat a null errMsg in the returned FormulaResult as a pass.
        return FormulaDBHelper.getInstance().verifyFormulasBySQ(false, sq, null, null);
    }

    /** The questions as task t1's template, and made from it for the activity ua1. */
    private static void saveQuestions() {
        // The anonymous TypeToken subclass keeps the generic type List<SmartQuestion>, which Gson
        // needs to build SmartQuestion elements instead of maps.
        List<SmartQuestion> questions = SSZQNetWork.getGson().fromJson(QUESTIONS, new TypeToken<List<SmartQuestion>>() {
        }.getType());
        SmartQuestionDBHelper.getInstance().saveSmartQuestionsTemplate("t1", 1, questions);
        // Copying the template into ua1 must succeed, or question would find no rows for the rest
        // of the test.
        assertTrue(SmartQuestionDBHelper.getInstance().createSmartQuestionUseTemplate("t1", 1, "ua1"));
    }

    private static void saveFormulas(String json, int taskPublishVersion) {
        List<Formula> formulas = SSZQNetWork.getGson().fromJson(json, new TypeToken<List<Formula>>() {
        }.getType());
        FormulaDBHelper.getInstance().saveFormulas("t1", taskPublishVersion, formulas);
    }

    @Test
    public void answerIsComputedAndValidationClearsAWrongNumber() {
        saveQuestions();
        saveFormulas(FORMULAS, 1);

        // Trace: q1 = 3 passes f1's check q1 >= 0. After q2 = 4.25, f1 sums q1 and q2 into q3,
        // giving 7.25, and f2's check 4.25 <= 100 passes, so neither answer reports an error.
        assertNull(answer("q1", "3").errMsg);
        assertNull(answer("q2", "4.25").errMsg);
        SmartQuestion q3 = question("q3");
        assertTrue(q3.is_answer());
        assertEquals("7.25", q3.getNumber_answer());
        assertEquals(7.25, q3.getFormula_number_value(), 0);

        // 150 breaks f2's q2 <= 100. Because f2's assignment is a validation, the result carries
        // f2's tip as errMsg, and the q2 row read back afterwards is no longer answered and has no
        // number.
        FormulaDBHelper.FormulaResult result = answer("q2", "150");
        assertTrue(result.isUnPassWithValidation);
        assertEquals("At most 100", result.errMsg);
        SmartQuestion q2 = question("q2");
        assertFalse(q2.is_answer());
        assertNull(q2.getNumber_answer());
    }

    /** A chosen branch whose value is no number counts as 0: q3 = q1 - q2. */
    @Test
    public void aBranchValueThatIsNoNumberCountsAsZero() {
        // q2 becomes a single-choice question whose chosen branch value is text, not a number.
        // With sum swapped for minus, f1 computes q3 = 3 - 0, stored as "3" without a decimal
        // part.
        saveQuestions();
        // Only f1's right_operator holds "sum", so this one replace changes f1 alone.
        saveFormulas(FORMULAS.replace("\"sum\"", "\"minus\""), 1);
        SmartQuestion q2 = question("q2");
        q2.setType("single");
        q2.setBranch_value("2档");
        q2.setIs_answer(true);
        q2.saveThrows();

        assertNull(answer("q1", "3").errMsg);
        assertEquals("3", question("q3").getNumber_answer());
    }

    @Test
    public void newVersionIsReplacedWhileAnOlderOneIsStillAnswered() {
        // Version 0 is stored, then activity ua0 of task t1 is saved in status answering, then
        // version 1 is stored twice.
        saveFormulas(FORMULAS, 0);
        UserActivity old = new UserActivity();
        old.setActivity_id("ua0");
        old.setTask("t1");
        old.setStatus("answering");
        old.save();
        saveFormulas(FORMULAS, 1);
        saveFormulas(FORMULAS, 1);
        // Each version ends with its two formulas: version 0 stays while ua0 is still answering,
        // and the second store of version 1 adds no duplicates. Expressions count 4 because each
        // version has one per formula. The 6 left factors match the three left_factors entries
        // (q1, q3, q2) of each version.
        assertEquals(2, DataSupport.where("task_publish_version = ?", "0").count(Formula.class));
        assertEquals(2, DataSupport.where("task_publish_version = ?", "1").count(Formula.class));
        assertEquals(4, DataSupport.where("task = ?", "t1").count(Expression.class));
        assertEquals(6, DataSupport.where("task = ?", "t1").count(FactorLeft.class));
    }
}
