package com.ixtavan.tianxiao.sal.signup.constants;

import lombok.Getter;

/**
 * The direction of a signup statistics row (op_to): money in by signups or out by refunds.
 */
@Getter
public enum SignupAndRefund {
    SIGNUP(1, "报名"),
    REFUND(2, "退款");

    private final int code;
    private final String name;

    SignupAndRefund(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
