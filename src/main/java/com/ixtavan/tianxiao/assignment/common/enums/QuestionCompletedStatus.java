/*
 * Pairs each answer state with a stored status number and a display label, which getStatus and
 * getLabel return.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

/**
 * Whether a student has answered a question.
 */
public enum QuestionCompletedStatus {

    /**
     * Numbering starts at 1, so no state uses 0.
     */
    UNCOMPLETED(1, "未完成"),
    COMPLETED(2, "已完成");

    private int status;
    private String label;

    private QuestionCompletedStatus(int status, String label) {
        this.status = status;
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }
}
