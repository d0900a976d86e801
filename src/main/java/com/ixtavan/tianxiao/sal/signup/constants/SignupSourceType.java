package com.ixtavan.tianxiao.sal.signup.constants;

import lombok.Getter;

/**
 * Where a signup order came from (org_signup_info.source_type, also the op_type of the daily signup
 * statistics).
 */
@Getter
public enum SignupSourceType {
    SIGNUP(1, "报名"),
    WANXIAO(2, "网校"),
    TUIGUANG(3, "推广"),
    TX_SIANGUP(4, "天校报名");

    private final Integer code;
    private final String name;

    SignupSourceType(Integer code, String name) {
        this.code = code;
        this.name = name;
    }
}
