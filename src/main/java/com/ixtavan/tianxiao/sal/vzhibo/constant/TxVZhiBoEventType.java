/*
 * Names the event kinds in the event log by their integer code. getCode gives the value that is
 * stored, and getDesc gives a readable label.
 */
package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** The events written to tx_vzhibo_event_log.event_type. */
public enum TxVZhiBoEventType {

    ENTER(1, "进入直播间"),
    SELF_EXIT(2, "退出直播间"),
    MARK(3, "标记");

    private final int code;
    private final String desc;

    TxVZhiBoEventType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
