/*
 * Names the two values of the msg_switch column, 0 for closed and 1 for open, each with a Chinese
 * label returned by getDesc.
 */
package com.ixtavan.tianxiao.dal.push.constant;

/**
 * Column msg_switch of an account's message setting.
 */
public enum MsgSettingStatus {
    CLOSE(0, "关闭"),
    OPEN(1, "开启");

    private int value;
    private String desc;

    MsgSettingStatus(int value, String desc) {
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
