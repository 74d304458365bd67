/*
 * Stores formula trees for a task and evaluates them against an activity's saved answers to
 * validate, fill in, show or hide questions and their branches, all through LitePal over SQLite.
 * saveFormulas flattens each formula's expressions, assignments and their left and right factors
 * into lists, removes older rows first, and saves from the leaves up. verifyFormulasBySQ loads the
 * formulas that reference a question. verifyFormulas combines each formula's expression results
 * through verifyExpression and hands the outcome to verifyAssignment, which writes the effects.
 * The singleton's shared affectSQList collects question ids touched on a child page, and
 * operationFormulasBySQList reads and clears it to decide what to rerun.
 */
package com.galdelio.sszq.common.localData;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.entities.Assignment;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.Expression;
import com.galdelio.sszq.common.entities.FactorLeft;
import com.galdelio.sszq.common.entities.FactorRight;
import com.galdelio.sszq.common.entities.Formula;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.UserActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 说明：公式数据库帮助类
 */

public class FormulaDBHelper {

    /**
     * Callback handed into verifyFormulasBySQ; verifyAssignment calls it at most once per formula,
     * after all that formula's assignments ran, with the ids of changed questions under the same
     * root.
     */
    public interface FormulaListener {
        void refreshSamePageQuestion(Set<String> affectSameRootSQSet);
    }

    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance.
     */
    private static volatile FormulaDBHelper instance;

    //表达式的验证结果
    private static final int VERIFY_EXPRESSION_FAILURE = 1;//校验失败
    /**
     * verifyExpression returns one of these four codes. FAILURE means the expression could not be
     * evaluated (a side has no factors, or no shown and answered left question). UN_PASS means it
     * was evaluated and came out false.
     */
    private static final int VERIFY_EXPRESSION_PASS = 2;//校验通过
    private static final int VERIFY_EXPRESSION_UN_PASS = 3;//校验不通过
    private static final int VERIFY_OUT = 4;//有问题的校验，直接跳出，不执行具体赋值

    //受公式影响的SQIdSet
    private Set<String> affectSQList;

    /**
     * Double-checked locking: the second null check inside the lock keeps two threads that both
     * passed the first check from building two instances.
     */
    public static FormulaDBHelper getInstance() {
        if (instance == null) {
            synchronized (FormulaDBHelper.class) {
                if (instance == null) {
                    instance = new FormulaDBHelper();
                }
            }
        }
        return instance;
    }

    private FormulaDBHelper() {
        // Wrapped as synchronized because verifyAssignment adds to it while the synchronized
        // public methods read and clear it.
        this.affectSQList = Collections.synchronizedSet(new HashSet<String>());
    }

    /**
     * 批量保存公式表达式
     */
    public synchronized void saveFormulas(String task, int taskPublishVersion, List<Formula> formulaList) {
        // Null task or list returns without touching the database; an empty list still runs the
        // deletion below and then saves nothing.
        if (task == null || formulaList == null) return;

        //判断低版本的公式是否有未结束的活动，如果有就不需要删除了
        boolean isHasLowVersionUA = DataSupport.isExist(UserActivity.class, "task = ? and task_publish_version < ? and status = ?", task, taskPublishVersion + "", "answering");
        // With no "answering" activity on a lower publish version, every stored formula row of the
        // task, of any version, is dropped. Otherwise only rows of this exact version are
        // replaced, so the lower-version formulas those activities use stay in place. Example:
        // saving version 3 while a version-2 activity is answering keeps the version-2 rows.
        if (!isHasLowVersionUA) {
            //如果没有正在进行的就全部删除
            SQLiteDatabase db = Connector.getDatabase();
            db.beginTransaction();
            // These deletes match on the task column, which the loop below stamps on every row
            // type before saving.
            db.execSQL("delete from factorleft where task = ?", new Object[]{task}); // where不加的话，相当于删除所有
            db.execSQL("delete from factorright where task = ?", new Object[]{task}); // where不加的话，相当于删除所有
            db.execSQL("delete from expression where task = ?", new Object[]{task}); // where不加的话，相当于删除所有
            db.execSQL("delete from assignment where task = ?", new Object[]{task}); // where不加的话，相当于删除所有
            db.execSQL("delete from formula where task = ?", new Object[]{task}); // where不加的话，相当于删除所有
            // Marking the transaction successful before endTransaction is what commits the five
            // deletes; without it endTransaction rolls them all back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } else {
            //判断是否有之前保存过的表达式
            boolean isExist = DataSupport.isExist(Formula.class, "task = ? and task_publish_version = ?", task, taskPublishVersion + "");
            if (isExist) {
                //如果有就删除，避免重复保存
                SQLiteDatabase db = Connector.getDatabase();
                db.beginTransaction();
                // Only formula rows carry the version; the other rows are found through their links.
                String formulaIds = "(select id from formula where task = ? and task_publish_version = ?)";
                // The formula-id subquery appears twice in each factor delete, each copy with two
                // placeholders, so the pair is bound twice. Example: task "T", version 3 gives {T,
                // 3, T, 3}.
                Object[] args = {task, taskPublishVersion, task, taskPublishVersion};
                // Factors are reached only through expression and assignment ids, which in turn
                // are reached through formula ids. They must go before their parents, or the
                // subqueries would find nothing.
                db.execSQL("delete from factorleft where expression_id in (select id from expression where formula_id in " + formulaIds + ") or assignment_id in (select id from assignment where formula_id in " + formulaIds + ")", args); // where不加的话，相当于删除所有
                db.execSQL("delete from factorright where expression_id in (select id from expression where formula_id in " + formulaIds + ") or assignment_id in (select id from assignment where formula_id in " + formulaIds + ")", args); // where不加的话，相当于删除所有
                db.execSQL("delete from expression where formula_id in " + formulaIds, new Object[]{task, taskPublishVersion}); // where不加的话，相当于删除所有
                db.execSQL("delete from assignment where formula_id in " + formulaIds, new Object[]{task, taskPublishVersion}); // where不加的话，相当于删除所有
                // The formula rows go last because every earlier statement in this block locates
                // its rows through them.
                db.execSQL("delete from formula where task = ? and task_publish_version = ?", new Object[]{task, taskPublishVersion}); // where不加的话，相当于删除所有
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // Flat lists that collect every node of every formula so that each table can be saved in
        // one saveAll call.
        List<Expression> expressionList = new ArrayList<>();
        List<Assignment> assignmentList = new ArrayList<>();
        List<FactorLeft> factorLeftList = new ArrayList<>();
        List<FactorRight> factorRightList = new ArrayList<>();

        for (Formula formula : formulaList) {
            // Only formulas carry the publish version; the other node types get just the task,
            // which the task-wide delete above relies on.
            formula.setTask(task);
            formula.setTask_publish_version(taskPublishVersion);
            if (formula.getExpressions().size() > 0) {
                for (Expression expression : formula.getExpressions()) {
                    expression.setTask(task);
                    expressionList.add(expression);

                    // Right factors are gathered only inside this branch, so an expression with no
                    // left factors adds none of its right factors to the save list.
                    if (expression.getLeft_factors().size() > 0) {
                        for (FactorLeft factorLeft : expression.getLeft_factors()) {
                            factorLeft.setTask(task);
                            factorLeftList.add(factorLeft);
                        }

                        if (expression.getRight_factors().size() > 0) {
                            for (FactorRight factorRight : expression.getRight_factors()) {
                                factorRight.setTask(task);
                                factorRightList.add(factorRight);
                            }
                        }
                    }
                }
            }
            if (formula.getAssignments().size() > 0) {
                for (Assignment assignment : formula.getAssignments()) {
                    assignment.setTask(task);
                    assignmentList.add(assignment);

                    if (assignment.getLeft_factors().size() > 0) {
                        for (FactorLeft factorLeft : assignment.getLeft_factors()) {
                            factorLeft.setTask(task);
                            factorLeftList.add(factorLeft);
                        }

                        if (assignment.getRight_factors().size() > 0) {
                            for (FactorRight factorRight : assignment.getRight_factors()) {
                                factorRight.setTask(task);
                                factorRightList.add(factorRight);
                            }
                        }
                    }
                }
            }
        }
        // Saving runs from the leaves up: factors, then expressions and assignments, then
        // formulas. Each parent is saved after the rows it links to already exist.
        if (factorLeftList.size() > 0) {
            DataSupport.saveAll(factorLeftList);
        }
        if (factorRightList.size() > 0) {
            DataSupport.saveAll(factorRightList);
        }
        if (expressionList.size() > 0) {
            DataSupport.saveAll(expressionList);
        }
        if (assignmentList.size() > 0) {
            DataSupport.saveAll(assignmentList);
        }
        // Saved even when the list is empty; the size guards above only skip the child tables.
        DataSupport.saveAll(formulaList);
    }

    /**
     * The formula arrives with its expressions and assignments loaded. For each of them this
     * fetches the row again by id with eager loading, and copies its left and right factor lists
     * onto the object the caller holds. That costs one query per expression and per assignment,
     * and later steps read factors only from these copied lists.
     */
    private void getFormula(Formula formula) {
        if (formula.getExpressions().size() > 0) {
            for (Expression expression : formula.getExpressions()) {
                Expression exp = DataSupport.find(Expression.class, expression.getId(), true);
                expression.setLeft_factors(exp.getLeft_factors());
                expression.setRight_factors(exp.getRight_factors());
            }
        }

        if (formula.getAssignments().size() > 0) {
            for (Assignment assignment : formula.getAssignments()) {
                Assignment ass = DataSupport.find(Assignment.class, assignment.getId(), true);
                assignment.setLeft_factors(ass.getLeft_factors());
                assignment.setRight_factors(ass.getRight_factors());
            }
        }
    }

    /**
     * Non-static inner class, so it is created only inside this class. A non-null errMsg signals a
     * failed validation, and the boolean flags keep their default false unless an assignment sets
     * them.
     */
    public class FormulaResult {
        public String errMsg;//错误提示
        public boolean isNeedRefreshPage;//是否需要刷新整个页面
        public boolean isUnPassWithValidation;//是否触发了公式验证，值不正确
    }

    /**
     * @param isChildrenPage 是否在子页中调用
     * @param sq             目前需要计算的子项目或者问题
     * @param rootSQId       rootSQId 是指最开始的那个SQId
     * @return 公式执行结果
     */
    public FormulaResult verifyFormulasBySQ(boolean isChildrenPage, SmartQuestion sq, String rootSQId, FormulaListener listener) {

        // Starts with a null errMsg, which is what is returned when the question has no formulas.
        FormulaResult result = new FormulaResult();

        // The LIKE pattern matches any formula whose id string contains this question id as a
        // substring. Example: id "12" also matches a string holding "123". Matches run in
        // sort_index order with their expressions and assignments eagerly loaded.
        List<Formula> formulaList = DataSupport.where("task = ? and task_publish_version = ? and expression_question_ids_string like ?", sq.getTask(), "" + sq.getTask_publish_version(), "%" + sq.getQuestion_id() + "%").order("sort_index").find(Formula.class, true);
        if (formulaList.size() == 0) {
            //没有相关公式时直接更新问题
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(sq);
        } else {
            //执行相关公式，返回报错信息
            result = verifyFormulas(isChildrenPage, sq.getActivity_id(), sq.getQuestion_id(), rootSQId, formulaList, listener);
        }

        // The question is written back only when no validation assignment set errMsg. After a
        // failed validation, the answer columns cleared by verifyAssignment are kept and the
        // caller's copy is not saved over them.
        if (result.errMsg == null) {
            SmartQuestionDBHelper.getInstance().updateTemplateQuestion(sq);
        }
        return result;
    }

    /**
     * 重新计算一个活动下的所有需要操作过的公式。
     */
    public synchronized void runAllFormulasWithNeedOperation(String activityId) {
        // Each question is rerun as a non-child page with no root and no listener. Nothing is
        // added to affectSQList and no refresh callback fires.
        List<SmartQuestion> list = SmartQuestionDBHelper.getInstance().getNeedOperationFormulaQuestions(activityId);
        for (SmartQuestion sq : list) {
            verifyFormulasBySQ(false, sq, null, null);
        }
    }

    /**
     * 对列表中受公式影响的问题重新执行公式，未受影响的问题移出列表，
     * 执行后仍有受影响的问题时，再对移出的问题递归执行。
     */
    public synchronized void operationFormulasBySQList(List<SmartQuestion> sqList) {
        // Works in rounds. Example: list [A, B, C] with affectSQList {B}: A and C move to
        // removeList, the set is cleared, and B is rerun as a child page, which records the ids it
        // assigns or shows. If anything was recorded, the method recurses on [A, C], filtering
        // against the new set. It stops when a round records nothing or the list is empty. The
        // caller's list is changed in place.
        if (sqList == null || sqList.size() == 0) return;

        Iterator<SmartQuestion> iterator = sqList.iterator();
        List<SmartQuestion> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            SmartQuestion sq = iterator.next();
            if (!this.affectSQList.contains(sq.getQuestion_id())) {
                removeList.add(sq);
                iterator.remove();
            }
        }

        // Cleared before the rerun so that, afterwards, the set holds only ids affected in this
        // round, which is what decides whether to recurse.
        this.affectSQList.clear();
        for (SmartQuestion sq : sqList) {
            verifyFormulasBySQ(true, sq, null, null);
        }
        if (this.affectSQList.size() > 0) {
            operationFormulasBySQList(removeList);
        }
    }

    /**
     * 开始执行公式
     *
     * @return 公式执行结果
     */
    private FormulaResult verifyFormulas(boolean isChildrenPage, String activityId, String calculateSQId, String rootSQId, List<Formula> formulaList, FormulaListener listener) {

        // One result object is shared by every formula's verifyAssignment call. A later validation
        // overwrites errMsg, and isNeedRefreshPage stays true once set.
        FormulaResult formulaResult = new FormulaResult();

        for (Formula formula : formulaList) {
            getFormula(formula);
            // A formula without expressions is skipped whole, so its assignments never run.
            if (formula.getExpressions().size() == 0)
                continue;

            // Starts true, so a formula whose expressions all pass keeps true. tip keeps the tip
            // of the first expression that evaluated false.
            boolean expressionsResult = true;

            String tip = null;
            boolean isContinue = false;
            int verifyExpressionCount = 0;

            //执行公式前，验证公式
            for (Expression expression : formula.getExpressions()) {

                int result = verifyExpression(activityId, expression);

                // Stops every remaining formula, not only this one, and returns the result as
                // built so far. Assignments of earlier formulas have already been written.
                if (result == VERIFY_OUT) {
                    return formulaResult;
                }

                if (result == VERIFY_EXPRESSION_PASS) {
                    // Under "or", one pass ends the loop with true, even after an earlier
                    // expression set false. Example: [UN_PASS, PASS] ends true.
                    if ("or".equals(formula.getExpression_operator())) {

                        //对应数据库的expression_operator，如果配置的是Or,只要一个通过就跳出循环
                        expressionsResult = true;
                        break;
                    }

                } else if (result == VERIFY_EXPRESSION_UN_PASS) {
                    // Any false expression sets false. Under "or" the loop goes on, so a later
                    // pass can still set it back to true.
                    expressionsResult = false;
                    if (tip == null)
                        tip = expression.getTip();

                    if ("and".equals(formula.getExpression_operator())) {
                        //对应数据库的expression_operator，如果配置的是And,只要一个失败，就跳出循环
                        break;
                    }
                } else if (result == VERIFY_EXPRESSION_FAILURE) {
                    // Under "and", one unevaluable expression makes the formula false. Under any
                    // other operator it only counts, and it makes the formula false on its own
                    // only when every expression failed this way.
                    verifyExpressionCount++;
                    if ("and".equals(formula.getExpression_operator())) {
                        isContinue = true;
                        break;
                    }
                }
            }

            // Examples: "or" with [FAILURE, FAILURE] counts 2 of 2 and becomes false. "or" with
            // [FAILURE, PASS] breaks at the pass with a count of 1 and stays true.
            if (isContinue || verifyExpressionCount == formula.getExpressions().size()) {
                expressionsResult = false;
            }

            //验证以下赋值内容是否能合法执行并对执行后的结果值进行相应的数据更新
            verifyAssignment(isChildrenPage, activityId, rootSQId, calculateSQId, formula.getAssignments(), expressionsResult, formulaResult, tip, listener);

        }

        // Returned after all formulas ran; the errMsg and flags come from the assignments of every
        // formula.
        return formulaResult;
    }

    /**
     * Decides one comparison. Both sides sum the answers of referenced questions, with shortcuts
     * when the right side is a single constant. Left factor values are always treated as question
     * ids. Right factors count as question ids only when typed "question_id".
     */
    private int verifyExpression(String activityId, Expression expression) {

        // A side with no factors cannot be compared, so this is FAILURE rather than a false
        // comparison.
        if (expression.getLeft_factors().size() == 0 || expression.getRight_factors().size() == 0) {
            return VERIFY_EXPRESSION_FAILURE;
        }

        // Gathers every question the expression reads, on both sides, only to run the
        // divide-answer check below.
        List<String> questionIds = new ArrayList<>();
        for (FactorLeft left : expression.getLeft_factors()) {
            questionIds.add(String.valueOf(left.getValue()));
        }
        for (FactorRight right : expression.getRight_factors()) {
            if ("question_id".equals(right.getType())) {
                questionIds.add(String.valueOf(right.getValue()));
            }
        }

        //引用的问题中存在拆分回答且不需要按拆分回答计算公式的，直接跳出
        boolean isUnNeedFormula = DataSupport.isExist(SmartQuestion.class, conditions("activity_id = ?" +
                        " and question_id in (" + placeholders(questionIds.size()) + ")" +
                        " and divide_answer = ?" +
                        " and need_calc_formulas_by_divide_answer = ?"
                , activityId, questionIds, "1", "0"));

        // If any referenced question in this activity has divide_answer 1 and
        // need_calc_formulas_by_divide_answer 0, the result is VERIFY_OUT. verifyFormulas then
        // abandons all remaining formulas.
        if (isUnNeedFormula) {
            return VERIFY_OUT;
        }

        // The list is reused below for the left-side ids alone.
        questionIds.clear();
        // Stays false unless the zero-"gt" branch or the general comparison sets it; a false value
        // becomes UN_PASS.
        boolean resultValue = false;
        //左边为1个问题，右边为1个常量，且比较符为eq或者ne时，直接比较两边的值
        if (expression.getLeft_factors().size() == 1 && expression.getRight_factors().size() == 1
                && !"question_id".equals(expression.getRight_factors().get(0).getType())
                && ("eq".equals(expression.getComparison_operator()) || "ne".equals(expression.getComparison_operator()))) {
            // Fast path for a single left question compared for equality with a single constant.
            // Only the latest shown and answered row counts. Without one the result is FAILURE,
            // not UN_PASS.
            SmartQuestion s1 = DataSupport.where("activity_id = ? and question_id = ? and need_show = ? and is_answer = ?", activityId, expression.getLeft_factors().get(0).getValue(), "1", "1").findLast(SmartQuestion.class);
            if (s1 == null) {
                return VERIFY_EXPRESSION_FAILURE;
            }

            // Single-choice questions compare their formula_number_value. Every other type parses
            // number_answer, so a non-numeric answer throws NumberFormatException out of this
            // method.
            double s1Value;
            if ("simple_single".equals(s1.getType())
                    || "single".equals(s1.getType())) {
                s1Value = s1.getFormula_number_value();
            } else {
                s1Value = Double.valueOf(s1.getNumber_answer());
            }
            // Compared as exact doubles after parsing. Example: "2" and "2.0" both parse to 2.0
            // and count as equal.
            double s2Value = Double.valueOf(expression.getRight_factors().get(0).getValue());
            if ("eq".equals(expression.getComparison_operator())) {
                return (s1Value == s2Value) ? VERIFY_EXPRESSION_PASS : VERIFY_EXPRESSION_UN_PASS;
            } else {
                return (s1Value != s2Value) ? VERIFY_EXPRESSION_PASS : VERIFY_EXPRESSION_UN_PASS;
            }
        } else {
            // General path: the left side is the sum over all left questions.
            for (FactorLeft factorLeft : expression.getLeft_factors()) {
                questionIds.add(String.valueOf(factorLeft.getValue()));
            }

            //zeroSymbol是一种判断用符号。当左边的sigma函数结果应该大于0时，就要用到了
            String zeroSymbol = null;
            // Only "gt" and "gte" get a symbol, and it is used solely in the zero-constant
            // shortcut below.
            switch (expression.getComparison_operator()) {
                case "gt":
                    zeroSymbol = ">";
                    break;
                case "gte":
                    zeroSymbol = ">=";
                    break;
            }

            //右边为常量0且比较符为gt或gte时
            if (zeroSymbol != null && expression.getRight_factors().size() == 1 && !"question_id".equals(expression.getRight_factors().get(0).getType())
                    && Double.valueOf(expression.getRight_factors().get(0).getValue()) == 0) {
                // When the right side is the constant 0, "gte" passes without reading any answer.
                // "gt" passes when any one answered left question has number_answer or
                // branch_value above 0, not their sum. Example: answers 0 and 5 pass. This query
                // does not filter on need_show.
                if (expression.getComparison_operator().equals("gte")) {
                    return VERIFY_EXPRESSION_PASS;
                } else {
                    SmartQuestion smartQuestion = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and is_answer = ? and (number_answer " + zeroSymbol + " ? or branch_value " + zeroSymbol + " ?)",
                            activityId, questionIds, "1", "0", "0")).findLast(SmartQuestion.class);
                    resultValue = smartQuestion != null;
                }
            } else {

                //数字类型问题的累加值
                Double sum1 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?,?) and number_answer is not null"
                        , activityId, questionIds, "1", "1"
                        , "int_blank", "float_blank", "day_blank")
                ).sum(SmartQuestion.class, "formula_number_value", Double.class);

                //单选问题，用branch_value作为左边用的累加值
                Double sum2 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?) and branch_value is not null"
                        , activityId, questionIds, "1", "1"
                        , "single", "simple_single")
                ).sum(SmartQuestion.class, "branch_value", Double.class);

                // The left total adds number-type answers, summed by formula_number_value, to
                // single-choice answers, summed by branch_value, counting only shown and answered
                // rows. Converting through String avoids binary double artifacts. ROUND_DOWN then
                // truncates toward zero at two places. Example: 1.005 + 2.111 = 3.116 gives 3.11,
                // and -1.239 gives -1.23.
                BigDecimal s1BigDecimal = new BigDecimal(String.valueOf(sum1));
                BigDecimal s2BigDecimal = new BigDecimal(String.valueOf(sum2));
                double s1Sum = s1BigDecimal.add(s2BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();

                questionIds.clear();
                double s2Sum;
                // A single non-question right factor is taken as a constant. Otherwise only right
                // factors typed "question_id" are summed, and constants mixed in among them add
                // nothing.
                if (expression.getRight_factors().size() == 1 && !"question_id".equals(expression.getRight_factors().get(0).getType())) {
                    s2Sum = Double.valueOf(expression.getRight_factors().get(0).getValue());
                } else {
                    for (FactorRight factorRight : expression.getRight_factors()) {
                        if ("question_id".equals(factorRight.getType())) {
                            questionIds.add(String.valueOf(factorRight.getValue()));
                        }
                    }

                    //数字类型问题的累加值
                    Double sum3 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?,?) and number_answer is not null"
                            , activityId, questionIds, "1", "1"
                            , "int_blank", "float_blank", "day_blank")
                    ).sum(SmartQuestion.class, "formula_number_value", Double.class);

                    Double sum4 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?) and branch_value is not null"
                            , activityId, questionIds, "1", "1"
                            , "single", "simple_single")
                    ).sum(SmartQuestion.class, "branch_value", Double.class);
                    // The right total uses the same two-decimal truncation, so both sides are
                    // compared at the same precision.
                    BigDecimal s3BigDecimal = new BigDecimal(String.valueOf(sum3));
                    BigDecimal s4BigDecimal = new BigDecimal(String.valueOf(sum4));
                    s2Sum = s3BigDecimal.add(s4BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    questionIds.clear();
                }

                // Compares the truncated totals. Example: left 3.119 and right 3.11 both become
                // 3.11, so "eq" passes. An operator not listed leaves resultValue false, giving
                // UN_PASS.
                switch (expression.getComparison_operator()) {
                    case "gte":
                        resultValue = s1Sum >= s2Sum;
                        break;
                    case "lte":
                        resultValue = s1Sum <= s2Sum;
                        break;
                    case "gt":
                        resultValue = s1Sum > s2Sum;
                        break;
                    case "lt":
                        resultValue = s1Sum < s2Sum;
                        break;
                    case "eq":
                        resultValue = s1Sum == s2Sum;
                        break;
                    case "ne":
                        resultValue = s1Sum != s2Sum;
                        break;
                }
            }
        }

        return resultValue ? VERIFY_EXPRESSION_PASS : VERIFY_EXPRESSION_UN_PASS;

    }

    /**
     * Applies one formula's assignments in list order using the formula's combined boolean. A
     * validation assignment clears the answer of the question being calculated. An answer
     * assignment writes a text or computed value. question_show and branch_show toggle visibility.
     * Other types are ignored. A return inside the loop ends the whole method, skipping the
     * remaining assignments and the listener call.
     */
    private void verifyAssignment(boolean isChildrenPage, String activityId, String rootSQId, String calculateSQId, List<Assignment> assignmentList, boolean expressionsResult, FormulaResult formulaResult, String tip, FormulaListener listener) {

        // Per-call set of question ids under the root page that changed; it is sent to the
        // listener once, at the end.
        HashSet<String> affectSameRootSQIdSet = new HashSet<>();
        Double formulaValue;

        // Shared by every case in the loop; each case clears it after use so ids don't leak into
        // the next assignment.
        List<String> questionIds = new ArrayList<>();
        for (Assignment assignment : assignmentList) {
            switch (assignment.getType()) {
                case "validation":
                    //验证不通过时，清空当前计算问题的答案
                    if (!expressionsResult && calculateSQId != null) {
                        // Resets the answer columns of every row matching this activity and
                        // question. LitePal writes default values only for columns named in
                        // setToDefault, which is why each cleared column is listed.
                        SmartQuestion updateSQ = new SmartQuestion();
                        updateSQ.setToDefault("is_answer");
                        updateSQ.setToDefault("divide_answer");
                        updateSQ.setToDefault("formula_number_value");
                        updateSQ.setToDefault("date_answer");
                        updateSQ.setToDefault("branch_value");
                        updateSQ.setToDefault("number_answer");
                        updateSQ.setToDefault("date_answer");
                        updateSQ.updateAll("activity_id = ? and question_id = ?", activityId, calculateSQId);

                        //如果是单选项目，要取消所有选项
                        SmartQuestion smartQuestion = DataSupport.where("activity_id = ? and question_id = ?", activityId, calculateSQId).findLast(SmartQuestion.class, true);
                        // The question is reloaded with its branches. For single-choice types
                        // every branch is deselected and saved, so no option stays checked after
                        // the answer is cleared.
                        if ("simple_single".equals(smartQuestion.getType())
                                || "single".equals(smartQuestion.getType())) {
                            for (Branch branch : smartQuestion.getBranches()) {
                                branch.setSelected(false);
                            }
                            DataSupport.saveAll(smartQuestion.getBranches());
                        }

                        // tip is null when no expression evaluated false, for instance when all of
                        // them failed to evaluate. In that case verifyFormulasBySQ sees no errMsg
                        // and still saves the question.
                        formulaResult.isUnPassWithValidation = true;
                        formulaResult.errMsg = tip;
                    }
                    break;
                case "answer":
                    // A false formula leaves the target's current answer untouched.
                    if (!expressionsResult) {
                        //表达式不成立时不赋值
                        continue;
                    }
                    //赋值只支持一个左值
                    if (assignment.getLeft_factors().size() != 1) {
                        // An answer assignment writes exactly one target question; any other count
                        // aborts with a RuntimeException.
                        throw new RuntimeException("factor answer size unequal to 1!");
                    }
                    //统计需要前端刷新相关问题的检测
                    if (isChildrenPage) {
                        String questionId = assignment.getLeft_factors().get(0).getValue();
                        // Recorded for operationFormulasBySQList, so the question is rerun in its
                        // next round.
                        affectSQList.add(questionId);
                    }

                    //核验以下字段合法性
                    FactorLeft left = assignment.getLeft_factors().get(0);
                    // A null target id ends the method, not just this assignment.
                    if (left.getValue() == null) {
                        return;
                    }

                    //执行
                    SmartQuestion smartQuestion = DataSupport.where("activity_id = ? and question_id = ?", activityId, left.getValue()).findLast(SmartQuestion.class, true);
                    // A target id with no row in this activity aborts with a RuntimeException.
                    if (smartQuestion == null)
                        throw new RuntimeException("executeAssignment left question is null!");

                    //右边为单个文本值时，直接赋值文本答案
                    String rightType = assignment.getRight_factors().get(0).getType();

                    // The first right factor's type is read before the size check, so an
                    // assignment without right factors throws here. An empty text resets
                    // string_answer and leaves is_answer as it was. A non-empty text marks the
                    // question answered and clears the un-answer mark.
                    if (assignment.getRight_factors().size() == 1 && (rightType.equals("string_blank") || rightType.equals("string"))) {
                        SmartQuestion updateSQ = new SmartQuestion();

                        if (TextUtils.isEmpty(assignment.getRight_factors().get(0).getValue())) {
                            updateSQ.setToDefault("string_answer");
                        } else {
                            updateSQ.setIs_answer(true);
                            updateSQ.setToDefault("is_mark_un_answer");
                            updateSQ.setString_answer(assignment.getRight_factors().get(0).getValue());
                        }
                        // Updates the row by its own id, found through the lookup above.
                        updateSQ.update(smartQuestion.getId());

                        //统计需要前端刷新的相关问题
                        if (rootSQId != null) {
                            // layer_id_tag holds the target's ancestry; a substring match on the
                            // root id puts it on the page being refreshed.
                            if (smartQuestion.getLayer_id_tag().contains(rootSQId)) {
                                affectSameRootSQIdSet.add(smartQuestion.getQuestion_id());
                            }
                        }
                    } else {

                        //按right_operator计算右边的值
                        for (FactorRight factorRight : assignment.getRight_factors()) {
                            // Numeric path: only right factors typed "question_id" are looked up
                            // in the database.
                            if ("question_id".equals(factorRight.getType())) {
                                questionIds.add(String.valueOf(factorRight.getValue()));
                            }
                        }
                        // Stays 0 for "sum" when no right factor refers to a question, because
                        // constant right factors are not added on this path.
                        formulaValue = 0d;
                        // "sum" adds the shown, answered referenced questions in SQL, with the
                        // same two-decimal truncation as verifyExpression.
                        if ("sum".equals(assignment.getRight_operator())) {
                            //求和
                            if (!questionIds.isEmpty()) {
                                //数字类型问题的累加值
                                Double sum1 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?,?) and number_answer is not null"
                                        , activityId, questionIds, "1", "1"
                                        , "int_blank", "float_blank", "day_blank")
                                ).sum(SmartQuestion.class, "formula_number_value", Double.class);

                                //单选问题，用branch_value作为右边用的累加值
                                Double sum2 = DataSupport.where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ? and type in (?,?) and branch_value is not null"
                                        , activityId, questionIds, "1", "1"
                                        , "single", "simple_single")
                                ).sum(SmartQuestion.class, "branch_value", Double.class);

                                BigDecimal s1BigDecimal = new BigDecimal(String.valueOf(sum1));
                                BigDecimal s2BigDecimal = new BigDecimal(String.valueOf(sum2));
                                double s1Sum = s1BigDecimal.add(s2BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                                formulaValue = s1Sum;

                                questionIds.clear();
                            }
                        } else {
                            //查询右边所有问题对应的值
                            HashMap<String, SmartQuestion> map = new HashMap<>();
                            // For other operators the values of the referenced questions are
                            // fetched into a map by question id. A referenced question that is
                            // hidden or unanswered is absent from the map and counts as 0 below.
                            if (!questionIds.isEmpty()) {

                                List<SmartQuestion> rightSQList = new ArrayList<>();
                                rightSQList.addAll(DataSupport.select("question_id,formula_number_value,branch_value,type"
                                        ).where(conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and need_show = ? and is_answer = ?", activityId, questionIds, "1", "1")
                                ).find(SmartQuestion.class));

                                // When several rows share a question_id, the last one found wins.
                                for (SmartQuestion sq : rightSQList) {
                                    map.put(sq.getQuestion_id(), sq);
                                }
                                questionIds.clear();
                            }

                            //属性有值累加,累减或者初始化
                            for (int i = 0, l = assignment.getRight_factors().size(); i < l; i++) {
                                FactorRight right = assignment.getRight_factors().get(i);

                                // A factor type not listed below contributes 0. Constant types are
                                // parsed, and a non-numeric value throws NumberFormatException.
                                double value = 0;

                                switch (right.getType()) {

                                    case "question_id":
                                        SmartQuestion q = map.get(right.getValue());
                                        if (q != null) {
                                            if ("simple_single".equals(q.getType())
                                                    || "single".equals(q.getType())) {
                                                // Single-choice questions contribute branch_value;
                                                // every other type contributes formula_number_value.
                                                value = q.getBranch_value();
                                            } else {
                                                value = q.getFormula_number_value();
                                            }
                                        }
                                        break;
                                    case "number":
                                    case "int_blank":
                                    case "float_blank":
                                    case "single":
                                    case "simple_single":
                                        value = Double.parseDouble(right.getValue());
                                        break;
                                }

                                //值为-1时，按0计算
                                if (value == -1) {
                                    // -1 counts as 0.
                                    value = 0;
                                }

                                //从第二个值开始按运算符计算
                                if (i == 0) {
                                    // The first value seeds the total and is not truncated. Each
                                    // later value is combined and truncated to two places.
                                    // Example, "minus" over [10, 3.456, 2]: 10 - 3.456 = 6.544
                                    // gives 6.54, then 6.54 - 2 gives 4.54. Any operator other
                                    // than "minus" adds.
                                    formulaValue = value;
                                } else {
                                    double value1;
                                    switch (assignment.getRight_operator()) {
                                        case "sum":
                                            BigDecimal s1BigDecimal = new BigDecimal(String.valueOf(formulaValue));
                                            BigDecimal s2BigDecimal = new BigDecimal(String.valueOf(value));
                                            value1 = s1BigDecimal.add(s2BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();

                                            break;
                                        case "minus":
                                            BigDecimal s3BigDecimal = new BigDecimal(String.valueOf(formulaValue));
                                            BigDecimal s4BigDecimal = new BigDecimal(String.valueOf(value));
                                            value1 = s3BigDecimal.subtract(s4BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                                            break;
                                        default:
                                            BigDecimal s5BigDecimal = new BigDecimal(String.valueOf(formulaValue));
                                            BigDecimal s6BigDecimal = new BigDecimal(String.valueOf(value));
                                            value1 = s5BigDecimal.add(s6BigDecimal).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                                            break;
                                    }
                                    formulaValue = value1;
                                }
                            }
                        }

                        // Only the column matching the target's type is written. A type not listed
                        // below, such as day_blank, gets only is_answer and the cleared un-answer
                        // mark.
                        SmartQuestion updateSQ = new SmartQuestion();
                        switch (smartQuestion.getType()) {
                            case "int_blank":
                            case "float_blank":
                                //去掉多余的0和小数点
                                updateSQ.setNumber_answer(NumberUtil.subZeroAndDot(formulaValue + ""));

                                //值为0时恢复默认值
                                if (formulaValue == 0) {
                                    updateSQ.setToDefault("formula_number_value");
                                } else {
                                    updateSQ.setFormula_number_value(formulaValue);
                                }
                                break;
                            case "single":
                            case "multi":
                            case "simple_single":
                                // formulaValue is a 1-based branch index. Example: 2.0 selects the
                                // second branch and deselects the rest. 0 or a non-integer value
                                // selects none, and "multi" is handled the same way.
                                for (int i = 0, l = smartQuestion.getBranches().size(); i < l; i++) {
                                    Branch branch = smartQuestion.getBranches().get(i);
                                    //按计算值对应的序号选中选项
                                    if (i + 1 == formulaValue) {
                                        branch.setSelected(true);
                                    } else {
                                        branch.setSelected(false);
                                    }
                                }

                                if (formulaValue == 0) {
                                    updateSQ.setToDefault("formula_number_value");
                                } else {
                                    updateSQ.setFormula_number_value(formulaValue);
                                }
                                DataSupport.saveAll(smartQuestion.getBranches());

                                break;
                        }

                        // Every numeric path marks the target answered, even when the computed
                        // value is 0.
                        updateSQ.setIs_answer(true);
                        updateSQ.setToDefault("is_mark_un_answer");
                        updateSQ.update(smartQuestion.getId());

                        //统计需要前端刷新的相关问题
                        if (rootSQId != null) {
                            if (smartQuestion.getLayer_id_tag().contains(rootSQId)) {
                                affectSameRootSQIdSet.add(smartQuestion.getQuestion_id());
                            }
                        }
                    }
                    break;
                case "question_show":
                    // No targets ends the method, not just this assignment.
                    if (assignment.getLeft_factors().size() == 0) return;

                    //更新问题的显示状态
                    StringBuilder sql = new StringBuilder();
                    // Raw SQL lets one statement update every target. Hiding also resets the
                    // answer columns to their default_* columns.
                    sql.append("update smartquestion set need_show = ");
                    sql.append(expressionsResult ? 1 : 0);

                    if (!expressionsResult) {
                        sql.append(",is_unfold = 0");
                        sql.append(",formula_number_value = default_formula_number_value");
                        sql.append(",branch_value = default_branch_value");
                        sql.append(",is_mark_un_answer = 0");
                        sql.append(",divide_answer = 0");
                        sql.append(",string_answer = default_string_answer");

                    }
                    sql.append(" where activity_id = ?");
                    // The need_show filter limits the change to rows whose visibility actually
                    // flips, so showing an already visible question leaves its answers alone.
                    sql.append(" and need_show = ");
                    sql.append(expressionsResult ? 0 : 1);
                    sql.append(" and question_id in (");

                    for (FactorLeft factorLeft : assignment.getLeft_factors()) {
                        questionIds.add(String.valueOf(factorLeft.getValue()));


                        // Checked for each target until it turns true. The whole page needs
                        // refreshing when the target sits under the root but its parent is not the
                        // question being calculated.
                        if (rootSQId != null && !formulaResult.isNeedRefreshPage) {
                            formulaResult.isNeedRefreshPage = DataSupport.isExist(SmartQuestion.class, "activity_id = ? and question_id = ? and parent_question <>? and layer_id_tag like ?", activityId, factorLeft.getValue(), calculateSQId, "%" + rootSQId + "%");
                        }

                        //统计需要前端刷新相关问题的检测
                        if (isChildrenPage) {
                            affectSQList.add(factorLeft.getValue());
                        }

                    }
                    // The placeholder count matches questionIds, and bindArgs supplies the
                    // activity id first and then the ids, in the same order as the question marks
                    // appended above.
                    sql.append(placeholders(questionIds.size()));
                    sql.append(")");

                    SQLiteDatabase sqLiteDatabase = Connector.getDatabase();
                    sqLiteDatabase.execSQL(sql.toString(), bindArgs(activityId, questionIds));
                    // The builder is reused for each following statement, so it is emptied after
                    // every execSQL.
                    sql.setLength(0);

                    //如果是隐藏的话，连同相关的数据字段也要抹掉
                    if (!expressionsResult) {
                        //选项恢复默认选中状态
                        sql.append("update branch set selected = is_default_selected");
                        // Branches are matched by serveractivityid and serverquestionid, and their
                        // selection returns to is_default_selected.
                        sql.append(" where serveractivityid = ?");
                        sql.append(" and serverquestionid in (");
                        sql.append(placeholders(questionIds.size()));
                        sql.append(")");
                        sqLiteDatabase.execSQL(sql.toString(), bindArgs(activityId, questionIds));
                        sql.setLength(0);

                        //将是否回答改成false
                        sql.append("update smartquestion set is_answer = 0");
                        // Only questions without a default numeric or branch value, and not of
                        // type photo, lose their answered state.
                        sql.append(" where default_formula_number_value is null and default_branch_value is null");
                        sql.append(" and activity_id = ?");
                        sql.append(" and question_id in (");
                        sql.append(placeholders(questionIds.size()));
                        sql.append(")");
                        sql.append(" and type <>");
                        sql.append("'");
                        sql.append("photo");
                        sql.append("'");
                        sqLiteDatabase.execSQL(sql.toString(), bindArgs(activityId, questionIds));
                        sql.setLength(0);

                        //number类型的值重置
                        sql.append("update smartquestion set number_answer = default_formula_number_value where type in (");
                        sql.append("'");
                        sql.append("int_blank");
                        sql.append("'");
                        sql.append(",");
                        sql.append("'");
                        sql.append("float_blank");
                        sql.append("'");
                        sql.append(",");
                        sql.append("'");
                        sql.append("day_blank");
                        sql.append("'");
                        sql.append(")");
                        // Number-type answers are restored from default_formula_number_value,
                        // which matches the formula_number_value reset in the first statement.
                        sql.append(" and activity_id = ?");
                        sql.append(" and question_id in (");
                        sql.append(placeholders(questionIds.size()));
                        sql.append(")");
                        sqLiteDatabase.execSQL(sql.toString(), bindArgs(activityId, questionIds));
                        sql.setLength(0);
                    }

                    for (FactorLeft factorLeft : assignment.getLeft_factors()) {
                        //更新子问题的is_hide_parent
                        SmartQuestion sqChildren = new SmartQuestion();
                        if (expressionsResult) {
                            sqChildren.setToDefault("is_hide_parent");
                        } else {
                            sqChildren.setIs_hide_parent(true);
                        }
                        // Runs for every target whether or not its visibility changed. In LIKE,
                        // '_' matches any single character, so the pattern for Q1 matches any tag
                        // holding Q1 followed by at least one more character.
                        sqChildren.updateAll("activity_id = ? and layer_id_tag like ?", activityId, "%" + factorLeft.getValue() + "_%");
                    }

                    //如果本身就是刷新整个页面，就没必要执行更新
                    if (!formulaResult.isNeedRefreshPage) {
                        // If any target is a direct child of the question being calculated, that
                        // parent's have_need_show_children and remaining_must_answer_children are
                        // recomputed. A count of 0 resets the column to its default. The parent is
                        // queued for refresh only when a listener exists.
                        boolean isChangeChildren = DataSupport.isExist(SmartQuestion.class, conditions("activity_id = ? and question_id in (" + placeholders(questionIds.size()) + ") and parent_question = ? "
                                , activityId, questionIds, calculateSQId));
                        if (isChangeChildren) {
                            //受影响的问题中包含当前问题的子问题
                            boolean haveNeedShowChildren = DataSupport.isExist(SmartQuestion.class, "activity_id = ? and parent_question = ? and need_show = ?", activityId, calculateSQId, "1");
                            int count = SmartQuestionDBHelper.getInstance().getRemainingMustAnswerChildren(activityId, calculateSQId);
                            //根据情况，更新其子项目信息
                            SmartQuestion updateSQ = new SmartQuestion();
                            if (haveNeedShowChildren) {
                                updateSQ.setHave_need_show_children(true);
                            } else {
                                updateSQ.setToDefault("have_need_show_children");
                            }
                            if (count == 0) {
                                updateSQ.setToDefault("remaining_must_answer_children");
                            } else {
                                updateSQ.setRemaining_must_answer_children(count);
                            }
                            updateSQ.updateAll("activity_id = ? and question_id = ?", activityId, calculateSQId);

                            if (listener != null) {
                                affectSameRootSQIdSet.add(calculateSQId);
                            }
                        }
                    }

                    // Emptied here because the list was read by every statement above.
                    questionIds.clear();

                    break;
                case "branch_show":
                    //只支持一个左值
                    if (assignment.getLeft_factors().size() != 1) {
                        // A branch_show assignment works on exactly one question; any other count
                        // throws.
                        throw new RuntimeException("factor answer size unequal to 1!");
                    }

                    FactorLeft factorLeft = assignment.getLeft_factors().get(0);
                    // Reuses the variable declared in the answer case, since all cases share one
                    // switch scope. The question is loaded with its branches.
                    smartQuestion = DataSupport.where("activity_id = ? and question_id = ?", activityId, factorLeft.getValue()).findLast(SmartQuestion.class, true);

                    if (smartQuestion != null
                            && smartQuestion.getRoot_question_id() != null
                            && smartQuestion.getRoot_question_id().equals(rootSQId)
                            && smartQuestion.isNeed_show()) {
                        // Checked before any branch changes; only a shown question whose root is
                        // the given root is queued.
                        affectSameRootSQIdSet.add(smartQuestion.getQuestion_id());
                    }

                    // A comma-separated list of 1-based branch positions, e.g. "1,3". A
                    // non-integer or empty entry throws NumberFormatException.
                    String[] indexes = factorLeft.getBranch_indexes_string().split(",");
                    List<Integer> indexList = new ArrayList<>();
                    for (String index : indexes) {
                        indexList.add(Integer.parseInt(index));
                    }

                    if (smartQuestion != null) {
                        //统计需要前端刷新相关问题的检测
                        if (isChildrenPage) {
                            affectSQList.add(smartQuestion.getQuestion_id());
                        }

                        // Example with four branches and "1,3": when true, 1 and 3 are shown while
                        // 2 and 4 are hidden and deselected. When false, 2 and 4 are shown again
                        // and 1 and 3 keep their current state.
                        for (int j = 0, h = smartQuestion.getBranches().size(); j < h; j++) {
                            if (expressionsResult) {
                                if (indexList.contains(j + 1)) {
                                    //指定的选项显示
                                    smartQuestion.getBranches().get(j).setDismiss(false);
                                } else {
                                    //其余选项隐藏并取消选中
                                    smartQuestion.getBranches().get(j).setDismiss(true);
                                    smartQuestion.getBranches().get(j).setSelected(false);
                                }
                            } else {
                                if (!indexList.contains(j + 1)) {
                                    smartQuestion.getBranches().get(j).setDismiss(false);
                                }
                            }
                        }

                        //判断是否还有选中的选项
                        boolean isSelected = false;
                        // The answered state follows whether any branch stayed selected after the
                        // hiding above.
                        for (Branch branch : smartQuestion.getBranches()) {
                            if (branch.isSelected()) {
                                isSelected = true;
                                break;
                            }
                        }
                        DataSupport.saveAll(smartQuestion.getBranches());

                        if (isSelected) {
                            smartQuestion.setIs_answer(true);
                        } else {
                            smartQuestion.setIs_answer(false);
                        }
                        // saveThrows writes the row and throws instead of returning false when the
                        // save fails.
                        smartQuestion.saveThrows();

                        //统计需要前端刷新的相关问题
                        if (rootSQId != null) {
                            if (smartQuestion.getLayer_id_tag().contains(rootSQId)) {
                                affectSameRootSQIdSet.add(smartQuestion.getQuestion_id());
                            }
                        }


                    }
                    break;
            }

        }

        //所有赋值执行完后，通知刷新同页面的相关问题
        if (listener != null && affectSameRootSQIdSet.size() > 0) {
            // Called once per call, and only when something changed, so the page refreshes all
            // affected questions together.
            listener.refreshSamePageQuestion(affectSameRootSQIdSet);
        }
    }

    /**
     * Builds a comma-separated list of "?" for an IN clause. Example: 3 gives "?,?,?", and 0 gives
     * an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * LitePal's where takes the clause first and then the arguments. This packs them as the
     * clause, the activity id, the ids and the rest, which only works when the clause puts
     * activity_id first, then the IN list, then the remaining placeholders.
     */
    private static String[] conditions(String clause, String activityId, List<String> ids, String... rest) {
        List<String> list = new ArrayList<>();
        list.add(clause);
        list.add(activityId);
        list.addAll(ids);
        Collections.addAll(list, rest);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Same order as conditions, without the clause, as the argument array for execSQL.
     */
    private static Object[] bindArgs(String activityId, List<String> ids) {
        List<Object> list = new ArrayList<>();
        list.add(activityId);
        list.addAll(ids);
        return list.toArray();
    }
}
