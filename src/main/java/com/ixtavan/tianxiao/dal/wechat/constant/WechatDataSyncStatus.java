package com.ixtavan.tianxiao.dal.wechat.constant;

/**
 * State of a data sync run (and of an account's last one).
 */
public enum WechatDataSyncStatus {
    ONGOING(1),
    END_SUCCESS(2),
    END_FAIL(3);

    private final int value;

    WechatDataSyncStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
