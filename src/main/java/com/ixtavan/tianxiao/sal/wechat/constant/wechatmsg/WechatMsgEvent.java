/*
 * Maps event type strings to constants, with UNKNOWN as the fallback for any string that matches
 * none of them.
 */
package com.ixtavan.tianxiao.sal.wechat.constant.wechatmsg;

public enum WechatMsgEvent {

    UNKNOWN("unknown"), SUBSCRIBE("subscribe"), UNSUBSCRIBE("unsubscribe"), SCAN("SCAN"), LOCATION("LOCATION"), MENU_CLICK("CLICK"), MENU_VIEW("VIEW");

    /**
     * Matching is exact and case-sensitive, so "subscribe" gives SUBSCRIBE but "scan" falls
     * through to UNKNOWN; null also gives UNKNOWN because equals is called on the constant's
     * value.
     */
    public static WechatMsgEvent getByVaule(String value) {
        for (WechatMsgEvent type : WechatMsgEvent.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }
        return WechatMsgEvent.UNKNOWN;
    }

    private String value;

    private WechatMsgEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
