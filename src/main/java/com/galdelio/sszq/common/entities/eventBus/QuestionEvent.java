/*
 * A plain mutable holder that pairs an event type string with an optional Question and has no
 * logic of its own, so any meaning of the type values lies with the code that posts and reads it.
 */
package com.galdelio.sszq.common.entities.eventBus;

import com.galdelio.sszq.common.entities.Question;

/**
 * A question answering event: type is "commit", "unCommit" or "startRedo"; question may be null.
 */
public class QuestionEvent {

    private Question question;
    private String type;

    public QuestionEvent() {
    }

    /**
     * Leaves question null, so a receiver must check getQuestion before using it.
     */
    public QuestionEvent(String type) {
        this.type = type;
    }

    public QuestionEvent(Question question, String type) {
        this.question = question;
        this.type = type;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
