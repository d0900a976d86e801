/*
 * Kinds of activity e-mail. The numeric code, not the ordinal, goes into the daily e-mail counter
 * field in RedisServiceImpl.
 */
package com.ixtavan.tianxiao.sal.commons.enums;

public enum EmailType {

    ACCESS(1, "访问用户邮件"),

    USER(2, "参加活动邮件"),

    WINNER(3, "获奖用户列表");

    private int code;

    private String desc;

    EmailType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }
}
