package com.ixtavan.tianxiao.enums;

/**
 * Component type of an option field (see the Option annotation).
 */
public enum PropertiesType {
    TEXT(0, "文本"),
    NUMBER(1, "数字"),
    DATE(2, "日期"),
    SELECT(3, "单选"),
    MULTI_SELECT(4, "多选");

    private int type;
    private String label;

    private PropertiesType(int type, String label) {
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
