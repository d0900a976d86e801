package com.ixtavan.tianxiao.dal.signup.constant;

/**
 * How a signup was made (yunying.org_signup_info.signup_type).
 */
public enum SignupType {
    /** Paid by card first, signup completed afterwards. */
    POS_CARD(0, "刷卡付款"),
    /** Signed up first, paid afterwards. */
    FRONTED(1, "先报名"),
    ONLINE(2, "在线支付");

    private final int code;
    private final String note;

    SignupType(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    /** The type of a code; null for an unknown or null code. */
    public static SignupType getTypeByCode(Integer code) {
        if (code != null) {
            for (SignupType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
        }
        return null;
    }
}
