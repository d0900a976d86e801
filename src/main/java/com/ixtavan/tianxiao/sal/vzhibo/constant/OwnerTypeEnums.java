package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** Who owns a lesson: the org's main account (owner id = org id) or one of its cascade accounts. */
public enum OwnerTypeEnums {

    MAIN(0),
    CASCADE_ACCOUNT(1);

    private final int code;

    OwnerTypeEnums(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
