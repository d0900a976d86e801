package com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg;

/**
 * The MsgType of a message WeChat posts to the callback.
 */
public enum WechatMsgType {

    UNKNOWN("unknown"), TEXT("text"), IMAGE("image"), VOICE("voice"), EVENT("event");

    private final String value;

    WechatMsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** UNKNOWN for null or an unknown value. */
    public static WechatMsgType getByVaule(String value) {
        for (WechatMsgType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
