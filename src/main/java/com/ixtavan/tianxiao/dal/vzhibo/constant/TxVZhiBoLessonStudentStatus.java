/*
 * Maps the integer status codes stored for a lesson student to constants, each with a Chinese
 * description. Code 0 is normal and code 1 is muted. getByCode turns a stored code back into a
 * constant.
 */
package com.ixtavan.tianxiao.dal.vzhibo.constant;

public enum TxVZhiBoLessonStudentStatus {

    NORMAL(0, "正常"),
    NO_SPEAK(1, "禁言");

    private int code;
    private String desc;

    TxVZhiBoLessonStudentStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values() in order and unboxes the Integer for the int comparison. A null code or an
     * unknown one, such as 2, returns null, so callers must check for null.
     */
    public static TxVZhiBoLessonStudentStatus getByCode(Integer code) {
        if (null != code) {
            for (TxVZhiBoLessonStudentStatus e : TxVZhiBoLessonStudentStatus.values()) {
                if (code == e.getCode()) {
                    return e;
                }
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
