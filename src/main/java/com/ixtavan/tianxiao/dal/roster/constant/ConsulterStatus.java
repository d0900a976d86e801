package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Column is_consulter of a clue: NOT (0) for a plain contact, IS (1) for a real consulter.
 */
public enum ConsulterStatus {
    NOT(0, "非咨询者"),
    IS(1, "咨询者");

    private int value;
    private String desc;

    ConsulterStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
