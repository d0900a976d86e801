package com.ixtavan.tianxiao.constant;

/**
 * The relation of the contact to the student (亲属关系), stored as its value.
 */
public enum Relatives {
    FATHER(1, "爸爸"), MOTHER(2, "妈妈"), GRANDFATHER(3, "爷爷"), GRANDMOTHER(4, "奶奶"),
    MATERNAL_GRANDFATHER(5, "外公"), MATERNAL_GRANDMOTHER(6, "外婆"), OTHER(7, "其他");

    private final int value;
    private final String label;

    Relatives(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /** The value of the label, or null when no constant has it. */
    public static Integer getValue(String label) {
        for (Relatives r : values()) {
            if (r.label.equals(label)) {
                return r.value;
            }
        }
        return null;
    }

    /** The label of the value, or null when no constant has it. */
    public static String getLabel(Integer value) {
        if (value != null) {
            for (Relatives r : values()) {
                if (r.value == value) {
                    return r.label;
                }
            }
        }
        return null;
    }
}
