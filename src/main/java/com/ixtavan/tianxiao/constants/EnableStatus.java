package com.ixtavan.tianxiao.constants;

/**
 * Whether a student may use the online school (org_student.enable_status).
 */
public enum EnableStatus {
    DISABLE(0, "停用"),
    ENABLE(1, "启用");

    private final int code;
    private final String msg;

    EnableStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /** null for a null or unknown code */
    public static EnableStatus getByCode(Integer code) {
        if (code != null) {
            for (EnableStatus s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
        }
        return null;
    }

    /** null for a null or unknown code */
    public static String getMsgByCode(Integer code) {
        EnableStatus s = getByCode(code);
        return s == null ? null : s.msg;
    }
}
