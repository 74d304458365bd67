/*
 * Stores one paper per activity and per training flag, leaving the paper's questions to
 * QuestionDBHelper. The save and delete methods are synchronized on the shared singleton, while
 * the two loaders differ only in how much of each question they reload.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.Paper;
import com.galdelio.sszq.common.entities.Question;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PaperDBHelper {
    private static volatile PaperDBHelper instance;

    public static PaperDBHelper getInstance() {
        if (instance == null) {
            synchronized (PaperDBHelper.class) {
                if (instance == null) {
                    instance = new PaperDBHelper();
                }
            }
        }
        return instance;
    }

    private PaperDBHelper() {

    }

    /**
     * The questions are saved before the paper; saveThrows raises an exception instead of
     * returning false when the save fails.
     */
    synchronized void savePaper(String activityId, Paper paper, boolean isTrainingPaper) {
        paper.setActivity_id(activityId);
        paper.setIs_training_paper(isTrainingPaper);
        if(paper.getQuestions().size() > 0) {
            QuestionDBHelper.getInstance().saveQuestions(activityId, paper.getQuestions());
        }
        paper.saveThrows();
    }

    public Paper getPaper(String activityId, boolean isTrainingPaper) {
        // The flag is matched as its stored text, so true becomes "1" and false becomes "0".
        List<Paper> paperList = DataSupport.where("activity_id=? and is_training_paper=?", activityId, isTrainingPaper?(1+""):(0+"")).find(Paper.class, true);
        // Exactly one match is required; none or several both return null.
        if(paperList.size() == 1) {
            Paper paper = paperList.get(0);
            if(paper.getQuestions().size() > 0) {
                // The eagerly loaded questions are replaced by full ones fetched by paper id and
                // activity.
                paper.setQuestions(QuestionDBHelper.getInstance().getQuestions(paper.getId(), activityId));
            }
            return paper;
        }
        return null;
    }

    /**
     * 获取试卷，其中的题目不含具体内容
     */
    Paper getPaperWithoutAnyContentDetails(String activityId, boolean isTrainingPaper) {
        List<Paper> paperList = DataSupport.where("activity_id=? and is_training_paper=?", activityId, isTrainingPaper?(1+""):(0+"")).find(Paper.class, true);
        if(paperList.size() == 1) {
            Paper paper = paperList.get(0);
            if(paper.getQuestions().size() > 0) {
                List<Question> questionList = new ArrayList<>();
                for(Question question: paper.getQuestions()) {
                    // Each question is reloaded on its own by id, keeping the paper's question
                    // order.
                    questionList.add(QuestionDBHelper.getInstance().getQuestionWithoutAnyContentDetails(question.getId()));
                }
                paper.setQuestions(questionList);
            }
            return paper;
        }
        return null;
    }

    synchronized void deletePaper(Paper paper) {
        if(paper == null || !paper.isSaved()) {
            return;
        }
        // Each question is removed through QuestionDBHelper before the paper row is deleted.
        for(Question question:paper.getQuestions()) {
            QuestionDBHelper.getInstance().deleteQuestion(question);
        }
        paper.delete();
    }
}
