package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Follow-up status (跟进状态) of a clue, column consult_status.
 */
public enum ConsultUserStatus {
    NOT(0, "未沟通"),
    HAS(1, "已沟通"),
    WUXIAO(2, "无效");

    private int value;
    private String label;

    ConsultUserStatus(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The status of the value; null or an unknown value gives NOT.
     */
    public static ConsultUserStatus getConsultUserStatus(Integer value) {
        if (value != null) {
            for (ConsultUserStatus status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
        }
        return NOT;
    }

    /**
     * Label of the value, or "" for null or an unknown value.
     */
    public static String getLabel(Integer value) {
        if (value != null) {
            for (ConsultUserStatus status : values()) {
                if (status.value == value) {
                    return status.label;
                }
            }
        }
        return "";
    }

    /**
     * Value of the label, or null when no status has that label.
     */
    public static Integer getValue(String label) {
        for (ConsultUserStatus status : values()) {
            if (status.label.equals(label)) {
                return status.value;
            }
        }
        return null;
    }
}
