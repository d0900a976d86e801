/*
 * Lists response outcomes, each with a numeric code (0 success, 1 business error, 2 system error)
 * and a Chinese description.
 */
package com.ixtavan.tianxiao.enums;

/**
 * Outcome of a response.
 */
public enum ResponseStatus {
    SUCCESS(0, "成功"),
    BUSINESS_ERROR(1, "业务错误"),
    SYSTEM_ERROR(2, "系统错误");

    private final int code;
    private final String desc;

    ResponseStatus(int code, String desc) {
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
