package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Intention level (意向级别) of a clue, column intension_level.
 */
public enum IntentionLevel {
    LEVEL_1(1, "低"),
    LEVEL_2(2, "中"),
    LEVEL_3(3, "高");

    private int value;
    private String label;

    IntentionLevel(int value, String label) {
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
     * The level of the value; null or an unknown value gives LEVEL_2.
     */
    public static IntentionLevel getIntentionLevel(Integer value) {
        if (value != null) {
            for (IntentionLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
        }
        return LEVEL_2;
    }

    /**
     * Label of the value, or "" for null or an unknown value.
     */
    public static String getLabel(Integer value) {
        if (value != null) {
            for (IntentionLevel level : values()) {
                if (level.value == value) {
                    return level.label;
                }
            }
        }
        return "";
    }

    /**
     * Value of the label, or null when no level has that label.
     */
    public static Integer getValue(String label) {
        for (IntentionLevel level : values()) {
            if (level.label.equals(label)) {
                return level.value;
            }
        }
        return null;
    }
}
