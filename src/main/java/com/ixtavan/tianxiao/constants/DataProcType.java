package com.ixtavan.tianxiao.constants;

/**
 * Kind of data handled by an import (upload type) and by the field display settings.
 */
public enum DataProcType {
    ORG_STUDENT(1, "学员"),
    CONSULT(2, "线索"),
    COURSE(3, "课程");

    private int type;
    private String label;

    private DataProcType(int type, String label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
