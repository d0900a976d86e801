package com.ixtavan.tianxiao.dal.org.constant;

/**
 * Whose record a tag, comment or custom value belongs to: a sales clue (consult user) or an org student.
 */
public enum StudentType {
    CONSULT_USER(1, "线索"),
    ORG_STUDENTS(2, "学员");

    private final int code;
    private final String label;

    StudentType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
