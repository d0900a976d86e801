package com.ixtavan.tianxiao.sal.signup.constants;

import lombok.Getter;

/**
 * How a refund (quit class, transfer refund) is paid back.
 */
@Getter
public enum SignupRefundType {
    BY_ORG_CASH(1, "机构现金退款"),
    BY_OLD_PURCHASE_CASH(2, "原路退回");

    private final Integer code;
    private final String name;

    SignupRefundType(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The type of the code, or null. */
    public static SignupRefundType getByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (SignupRefundType type : values()) {
            if (type.code.intValue() == code.intValue()) {
                return type;
            }
        }
        return null;
    }

    /** The name of the code, or "" for an unknown code. */
    public static String getNameByCode(Integer code) {
        SignupRefundType type = getByCode(code);
        return type == null ? "" : type.name;
    }
}
