package com.ixtavan.tianxiao.sal.student.enums;

/**
 * The four base fields of a clue's form (single choices), by key.
 */
public enum ConsultFieldEnum {
    CONSULT_STATUS("consultStatus", "跟进状态"), CONSULT_SOURCE("consultSource", "来源"),
    INTENSION_LEVEL("intensionLevel", "意向级别"), CASCADE_ID("cascadeId", "负责人");

    private final String key;
    private final String label;

    ConsultFieldEnum(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /** They are shown with the base information. */
    public Integer getSectionId() {
        return CustomFieldSections.BASE_INFO.getId();
    }

    /** The field of the key, or null. */
    public static ConsultFieldEnum getConsultFieldEnum(String key) {
        for (ConsultFieldEnum e : values()) {
            if (e.key.equals(key)) {
                return e;
            }
        }
        return null;
    }
}
