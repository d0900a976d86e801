/*
 * Pairs each allowed rule code with its label. Because codes restart per group, a code is
 * meaningful only with its group: code 1 is STUDENT_MOBILE_NOT_SHOW in one group and
 * CALL_MOBILE_NOT_OWN in another.
 */
package com.ixtavan.tianxiao.biz.campus.constant;

/**
 * Allowed codes of an org's common rules (tx_common_rule); codes restart in each rule group.
 */
public enum CommonRuleValue {
    STUDENT_MOBILE_SHOW(0, "可以查看学员手机号"),
    STUDENT_MOBILE_NOT_SHOW(1, "不可以查看学员手机号"),
    CALL_MOBILE_OWN(0, "外呼显示本人手机号"),
    CALL_MOBILE_NOT_OWN(1, "外呼不显示本人手机号"),
    TEACER_SING_PERMIT(0, "允许老师签到"),
    TEACER_SING_NOT_PERMIT(1, "不允许老师签到"),
    STUDNET_VILID_LEFT_KEXIAO(0, "学员不显示剩余课时"),
    STUDNET_SHOW_LEFT_KEXIAO(1, "学员显示剩余课时"),
    FULL_CLASS_CAN_SIGNUP(0, "满班可报名"),
    FULL_CLASS_NOT_SIGNUP_BUT_SHOW(1, "满班不可报名但显示"),
    /**
     * This group skips code 2, so its codes are 0, 1 and 3.
     */
    FULL_CLASS_NOT_SIGNUP_NOT_SHOW(3, "满班自动下架");

    private final int code;
    private final String label;

    CommonRuleValue(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
