package com.ixtavan.tianxiao.biz.constants;

/**
 * The side of a class transfer: the class transferred into or the one transferred out of.
 */
public enum TransferClassType {
    TRANSFER_IN(1),
    TRANSFER_OUT(2);

    private final int type;

    TransferClassType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
