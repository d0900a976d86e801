package com.ixtavan.tianxiao.assignment.common.enums;

/**
 * State of a student's grade: no score yet (hidden from the student), scored but not read, read.
 */
public enum GradeStudentStatus {

    NO_GRADE(0, "暂未评分"),
    NOT_READ(1, "未读"),
    READ(2, "已读");

    private int status;
    private String label;

    private GradeStudentStatus(int status, String label) {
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
