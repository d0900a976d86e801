/*
 * Lesson kinds keyed by integer codes, with null-tolerant checks that classify a raw code.
 */
package com.ixtavan.tianxiao.constant;

public enum LessonType {
    /**
     * 其他（缺席）
     */
    OTHER(-1),
    /**
     * 上课
     */
    NORMAL(1),
    /**
     * 试听
     */
    FREE(2),
    /**
     * 课耗
     */
    CANCEL(3),

    FREE_CANCEL(4),;

    private int code;

    LessonType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns true for code 2 or 4, so a free cancellation counts as free; null and any other code
     * give false.
     */
    public static boolean isFree(Integer value) {
        if (value == null) {
            return false;
        }
        // value unboxes to int here, so the comparison is by number, not by reference.
        if (value == FREE.getCode() || value == FREE_CANCEL.code) {
            return true;
        }
        return false;
    }

    /**
     * True for 3 or 4, so FREE_CANCEL satisfies both isFree and isCancel.
     */
    public static boolean isCancel(Integer value) {
        if (value == null) {
            return false;
        }
        if (value == CANCEL.getCode() || value == FREE_CANCEL.code) {
            return true;
        }
        return false;
    }
}
