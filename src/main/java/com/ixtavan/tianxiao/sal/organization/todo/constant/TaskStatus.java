package com.ixtavan.tianxiao.sal.organization.todo.constant;

/**
 * Whether a to-do is finished (the finish flag).
 */
public enum TaskStatus {
    UNFINISHED(0, "未完成"),
    FINISHED(1, "已完成");

    private final int value;
    private final String note;

    TaskStatus(int value, String note) {
        this.value = value;
        this.note = note;
    }

    public int getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    /** The note of the value; "" for null or an unknown value. */
    public static String getNoteByValue(Integer value) {
        if (value != null) {
            for (TaskStatus status : values()) {
                if (status.value == value) {
                    return status.note;
                }
            }
        }
        return "";
    }
}
