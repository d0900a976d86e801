package com.ixtavan.tianxiao.sal.marketing.commons.enums;

/**
 * Kinds of activity mail; the code goes into the Redis daily send counter.
 */
public enum EmailType {
    ACCESS(1, "访问用户邮件"),
    USER(2, "参加活动邮件"),
    WINNER(3, "获奖用户列表"),
    CONSULT_BAIJIN_VERSION(4, "咨询白金版邮件"),
    BROKERS(5, "经纪人列表邮件");

    private int code;

    private String desc;

    EmailType(int code, String desc) {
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
