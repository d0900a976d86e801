/*
 * Names three kinds of email, coded 1 to 3; only the code is readable outside the enum.
 */
package com.ixtavan.tianxiao.sal.activity.enums;

public enum EmailType {
    ACCESS(1,"访问用户邮件"),
    USER(2,"参加活动邮件"),
    WINNER(3,"获奖用户列表");

    private int code;
    private String desc;

    EmailType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return this.code;
    }

}
