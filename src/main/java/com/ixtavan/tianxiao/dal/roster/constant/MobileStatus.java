package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Column is_mobile of a comment: which kind of call its sound comes from.
 */
public enum MobileStatus {
    NOT_CALL(0, "非通话"),
    IS_CALL(1, "通话"),
    IS_400_CALL(2, "400通话");

    private int code;
    private String desc;

    MobileStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
