package com.ixtavan.tianxiao.assignment.common.enums;

/**
 * Correction state of a homework, a student's homework answer: the values follow
 * HomeworkCompletedStatus (2 waiting for correction, 3 corrected).
 */
public enum CorrectStatus {

    UNCONRRECT(2, "未批改"),
    CONRRECTED(3, "已批改");

    private int status;
    private String label;

    private CorrectStatus(int status, String label) {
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
