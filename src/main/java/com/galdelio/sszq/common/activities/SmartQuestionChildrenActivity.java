/*
 * Shows the smart questions that sit under one parent question, taken from the intent extras, and
 * reuses the superclass answering screen. It loads them from LitePal ordered by sort_index, and it
 * can open at the first question whose layer tag appears in a passed-in tag string.
 */
package com.galdelio.sszq.common.activities;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.SmartQuestion;

import org.litepal.crud.DataSupport;

public class SmartQuestionChildrenActivity extends SSZQSmartQuestionsAnswerActivity {
    public static final String PARENT_QUESTION_ID = "parentQuestionId";
    public static final String UN_ANSWER_SQ_LAYER_ID_TAG = "unAnswerSQLayerIdTag";

    private String parentQuestionId; // 智能问答父问题Id
    private String unAnswerSQLayerIdTag;

    @Override
    public void initVariables() {
        super.initVariables();
        parentQuestionId = getIntent().getStringExtra(PARENT_QUESTION_ID);
        unAnswerSQLayerIdTag = getIntent().getStringExtra(UN_ANSWER_SQ_LAYER_ID_TAG);
        if (parentQuestionId == null) finish();
        isChildPage = true;
        ua.setInChildPage(true);
        ua.save();
    }

    /**
     * 将智能问答列表标题下多个智能问答找出
     */
    @Override
    protected void initTitleData() {
        // Only questions for this activity whose parent matches are loaded, sorted by sort_index.
        titleList.addAll(DataSupport.where("activity_id = ? and parent_question = ?", activityId, parentQuestionId).order("sort_index").find(SmartQuestion.class));
        tvComplete.setText(R.string.back);
        if (unAnswerSQLayerIdTag != null) {
            int l = titleList.size();
            for (int i = 0; i < l; i++) {
                SmartQuestion sq = titleList.get(i);
                // This is a substring test on the passed string. For example, "a1,b2" matches a
                // question tagged "b2", and the first match sets titlePosition.
                if (sq.getLayer_id_tag() != null && unAnswerSQLayerIdTag.contains(sq.getLayer_id_tag())) {
                    titlePosition = i;
                    break;
                }
            }
        }
    }

    @Override
    protected void findNewStore() {

    }
}
