/*
 * Lists the outcomes of submitting a referral record, each paired with a fixed int code from 0 to
 * 6 and a Chinese description.
 */
package com.ixtavan.tianxiao.sal.marketing.referral.enums;

public enum ReferralCode {
    FAIL(0, "提交失败"),
    REPEAT(1, "重复提交"),
    EVIL(2, "恶意提交"),
    SUCCESS(3, "提交成功"),
    CLOSED(4, "活动已关闭"),
    NOT_START(5, "活动未开始"),
    IS_END(6, "活动已结束"),
    ;

    public int code;

    public String desc;


    ReferralCode(Integer code, String desc) {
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
