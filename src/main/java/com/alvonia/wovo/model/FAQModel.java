/*
 * Plain holder for one FAQ entry; each setter stores its value with no checks, so null text and
 * any id are kept as given.
 */
package com.alvonia.wovo.model;

/**
 * One company FAQ entry: a question with its answer.
 */
public class FAQModel {
    /**
     * Reads 0 until setFaqId is called.
     */
    private int faqId;
    private String question;
    private String answer;

    public int getFaqId() {
        return faqId;
    }

    public void setFaqId(int faqId) {
        this.faqId = faqId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
