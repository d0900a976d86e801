package com.ixtavan.tianxiao.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Attendance status of a user for a lesson (org_lesson_sign.status).
 */
public enum SignStatus {
    UNSIGN(0, "未签到"),
    SIGNED(1, "已签到"),
    LEAVE(2, "请假"),
    ABSENT(3, "旷课");

    /** Codes of the statuses set by an operation (anything but UNSIGN). */
    public static final List<Integer> OPERATED_STATUS = Collections.unmodifiableList(
            Arrays.asList(SIGNED.code, LEAVE.code, ABSENT.code));

    private final int code;
    private final String message;

    SignStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The status of the code, or null for null or an unknown code. */
    public static SignStatus getSignStatusByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (SignStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }

    /** The message of the code's status, or an empty string for an unknown code. */
    public static String createSignStr(Integer code) {
        SignStatus status = getSignStatusByCode(code);
        return status == null ? "" : status.message;
    }
}
