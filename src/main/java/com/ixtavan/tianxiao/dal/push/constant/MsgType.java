package com.ixtavan.tianxiao.dal.push.constant;

/**
 * Column msg_type of a consult message: the kind of its content.
 */
public enum MsgType {
    TEXT(0, "文本"),
    PICTURE(1, "图片"),
    VOICE(2, "语音"),
    CARD(3, "卡片"),
    NOTICE(4, "通知");

    private int value;
    private String desc;

    MsgType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The type of the value, or null for null or an unknown value.
     */
    public static MsgType getByValue(Integer value) {
        if (value != null) {
            for (MsgType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
        }
        return null;
    }
}
