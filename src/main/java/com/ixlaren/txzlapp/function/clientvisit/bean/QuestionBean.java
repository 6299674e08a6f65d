package com.ixlaren.txzlapp.function.clientvisit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One questionnaire item. answer is "0" (yes/normal), "1" (no/abnormal) or "" (unanswered); num is
 * the position set by the app.
 */
public class QuestionBean {

    private String questionId;
    private String questionTitle;
    private String answer;
    private List<String> exceptionType = new ArrayList<String>();
    private String explain;
    private int num;
    private String defaultValue;
    private String sort;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<String> getExceptionType() {
        // Gson sets null for a JSON null; callers add to and read this list directly.
        if (exceptionType == null) {
            exceptionType = new ArrayList<String>();
        }
        return exceptionType;
    }

    public void setExceptionType(List<String> exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSort() {
        return sort;
    }
}
