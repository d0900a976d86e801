package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * Default values of an org's common rules (tx_common_rule) where the org set none.
 */
public enum TXCommonRuleValue {
    /** Kexiao rule of one-to-one courses: consume the lesson when the student attended. */
    DEFAULT_VIP_CONSUME_RULE(1, "一对一默认课消规则");

    private final Integer code;
    private final String label;

    TXCommonRuleValue(Integer code, String label) {
        this.code = code;
        this.label = label;
    }

    public Integer getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
