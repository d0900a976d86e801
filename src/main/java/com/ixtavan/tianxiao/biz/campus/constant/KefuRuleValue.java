package com.ixtavan.tianxiao.biz.campus.constant;

/**
 * Allowed codes of an org's customer-service rules (tx_kefu_rule); codes restart in each rule group.
 */
public enum KefuRuleValue {
    CONSULTRULE_IN_TURN(0, "咨询轮流分配"),
    CONSULTRULE_RANDOM(1, "咨询随机分配"),
    BESPEAK_RULE_PRIVATE(0, "报名进入私海"),
    BESPEAK_RULE_PUBLIC(1, "报名进入公海");

    private final int code;
    private final String label;

    KefuRuleValue(int code, String label) {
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
