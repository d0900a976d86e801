package com.ixtavan.tianxiao.dal.wechat.constant;

/**
 * Permission sets an official account grants a third-party platform, by WeChat's func ids.
 */
public enum WechatPermission {
    USER_MANAGE(2),
    WECHAT_MEDIA(11);

    private final int value;

    WechatPermission(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
