package com.ixtavan.tianxiao.sal.marketing.commons.enums;

/**
 * The del_status of an activity (draw, vote): 1 when deleted, as the DAOs' NORMAL (0) is not.
 */
public enum DeleteStatus {
    IS_DELETE(1);

    public int code;

    DeleteStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
