/*
 * Lists a teacher's signing states with codes 0 to 5 and display labels, and turns a stored code
 * back into its constant through a static table built once at class initialization.
 */
package com.ixtavan.tianxiao.biz.marketing.export.constant;

import java.util.HashMap;
import java.util.Map;

public enum TeacherStatus {
    // 老师的签约状态（0-邀约中，1-已签约，2-已解约,3-已拒绝，4-已过期 ,5-已撤销）
    ADIVISOR(0, "邀约中"),
    HASSIGN(1, "已签约"),
    BREAKOFF(2, "已解约"),
    REFUSED(3, "已拒绝"),
    EXPIERD(4, "已过期"),
    UNDO(5, "已撤销");

    // 成员变量
    private int code;
    private String message;
    private static Map<Integer, TeacherStatus> map = new HashMap<>();

    static {
        for (TeacherStatus teacherStatus : TeacherStatus.values()) {
            map.put(teacherStatus.getCode(), teacherStatus);
        }
    }

    // 构造方法
    TeacherStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // 普通方法
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null for a code outside 0 to 5 or for a null code.
     */
    public static TeacherStatus getTeacherStatusByCode(Integer code) {
        TeacherStatus teacherStatus = map.get(code);
        return teacherStatus;
    }
}
