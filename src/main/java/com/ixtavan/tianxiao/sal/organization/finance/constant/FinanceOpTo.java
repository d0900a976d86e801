package com.ixtavan.tianxiao.sal.organization.finance.constant;

/**
 * Direction of a finance record (op_to): money coming in or going out.
 */
public enum FinanceOpTo {
    INCOME(1, "收入"),
    EXPEND(2, "支出");

    private final int code;
    private final String label;

    FinanceOpTo(int code, String label) {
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
