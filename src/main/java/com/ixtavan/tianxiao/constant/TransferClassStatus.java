/*
 * Gives each transfer status its stored int code, read by getCode: INIT 0, SUCCESS 1, CANCEL 2.
 */
package com.ixtavan.tianxiao.constant;

/**
 * Status of a class transfer (tx_transfer_class_info/record.status).
 */
public enum TransferClassStatus {
    INIT(0),
    SUCCESS(1),
    CANCEL(2);

    private int code;

    TransferClassStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
