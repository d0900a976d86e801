/*
 * Pairs the two sale statuses with their stored code and a display note, and looks a note up by
 * code.
 */
package com.ixtavan.tianxiao.constants;

/**
 * Sale status of a course: org_course.status (0 on sale, 1 off sale).
 */
public enum OrgCourseStatus {
    IN_PROGRESS(0, "进行中"), OFFLINE(1, "已下架");

    private final int code;
    private final String note;

    OrgCourseStatus(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    /**
     * The Integer is unboxed for the comparison, so null or any code other than 0 and 1 gives
     * null.
     */
    public static String getNote(Integer code) {
        if (code != null) {
            for (OrgCourseStatus status : values()) {
                if (status.code == code) {
                    return status.note;
                }
            }
        }
        return null;
    }
}
