package com.ixtavan.tianxiao.dal.wechat.constant;

/**
 * What a data sync of an official account fetches from WeChat.
 */
public enum WechatDataSyncType {
    FANS(1);

    private final int value;

    WechatDataSyncType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
