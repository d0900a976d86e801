package com.ixtavan.tianxiao.biz.constants;

/**
 * Bank-card SMS operation: 1 an existing org binds its card, 2 a new card is added.
 */
public enum BindCardOpType {
    BIND_OLD_ORG_CARD(1),
    ADD_NEW_CARD(2);

    private final int code;

    BindCardOpType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
