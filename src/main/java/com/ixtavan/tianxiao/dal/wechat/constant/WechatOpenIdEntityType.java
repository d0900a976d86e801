/*
 * Maps the int code stored with a WeChat openid to the kind of person it belongs to.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

public enum WechatOpenIdEntityType {
    CONSULT(0), STUDENT(1), TEACHER(2);

    private int value;
    
    /**
     * Scans values() in order and returns null instead of throwing when no constant has code v,
     * e.g. getByValue(3).
     */
    public static WechatOpenIdEntityType getByValue(int v) {
        for(WechatOpenIdEntityType p: WechatOpenIdEntityType.values()) {
            if(p.getValue() == v) {
                return p;
            }
        }
        return null;
    }
    
    WechatOpenIdEntityType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
}
