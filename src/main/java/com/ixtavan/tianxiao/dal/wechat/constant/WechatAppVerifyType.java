package com.ixtavan.tianxiao.dal.wechat.constant;

/**
 * Verification of an official account as WeChat reports it (verify_type_info); -1 is not verified.
 */
public enum WechatAppVerifyType {
    NOT_VERIFY(-1);

    private final int value;

    WechatAppVerifyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
