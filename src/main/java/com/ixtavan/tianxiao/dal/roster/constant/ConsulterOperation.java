/*
 * Pairs each change of a clue's owner with the integer code stored for it and a display text, read
 * through getValue and getDesc.
 */
package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Operations on a clue's owner (cascade account), logged in tx_consulter_operation_log.
 */
public enum ConsulterOperation {
    /**
     * The codes run 1 to 5 in declaration order, so each value is one more than ordinal().
     */
    PULL(1, "拉取"),
    PUSH_MANUAL(2, "手动释放"),
    PUSH_AUTO(3, "自动回归"),
    PASSTO(4, "转让"),
    ASSIGN(5, "分配");

    private int value;
    private String desc;

    ConsulterOperation(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
