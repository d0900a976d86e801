/*
 * Lists four course sign-in states with codes 0 to 3: not started, signing in, not signed in,
 * signed in. A static map, filled once when the enum initializes, resolves codes back to
 * constants.
 */
package com.ixtavan.tianxiao.biz.erp.constant;

import java.util.HashMap;
import java.util.Map;

public enum CourseSignStatus {
    HAS_NOT_STARTED(0, "未开始"), SIGNING(1, "签到中"), NO_SIGN(2, "未签到"), SIGNED(3, "已签到");

    private int code;
    private String note;

    CourseSignStatus(int code, String note){
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return this.code;
    }

    public String getNote() {
        return this.note;
    }

    private static Map<Integer, CourseSignStatus> map = new HashMap<Integer, CourseSignStatus>();
    static {
        for (CourseSignStatus sign : values()) {
            map.put(sign.code, sign);
        }
    }

    /**
     * Returns null for a null or unknown code; being non-static, it must be called on some
     * constant.
     */
    public CourseSignStatus getSignByCode(Integer code) {
        return map.get(code);
    }

}
