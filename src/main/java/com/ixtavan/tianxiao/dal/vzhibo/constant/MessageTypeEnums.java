package com.ixtavan.tianxiao.dal.vzhibo.constant;

/**
 * Types of live-lesson messages. TEXT, PIC and VOICE are chat messages and are kept in the database
 * (tx_vzhibo_message.msg_type); MESSAGERECALL and STUDENTCOUNT are notices pushed to the devices only.
 */
public enum MessageTypeEnums {

    TEXT(1, true),
    PIC(2, true),
    VOICE(3, true),
    MESSAGERECALL(4, false),
    STUDENTCOUNT(5, false);

    private final int code;
    private final boolean dbMsg;

    MessageTypeEnums(int code, boolean dbMsg) {
        this.code = code;
        this.dbMsg = dbMsg;
    }

    /** null for a null or unknown code. */
    public static MessageTypeEnums parse(Integer code) {
        if (code != null) {
            for (MessageTypeEnums e : values()) {
                if (e.code == code) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Whether messages of this type are kept in the database. */
    public static boolean isDbMsgType(Integer code) {
        MessageTypeEnums e = parse(code);
        return e != null && e.dbMsg;
    }

    public int getCode() {
        return code;
    }
}
