/*
 * Enumerates WeChat official account kinds keyed by an int code. A static map from code to note is
 * filled once from values() when the class loads, so getNote(Integer) resolves a code without
 * scanning, and isServiceApp tests for code 2.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 区分用户的服务号和订阅号
 * 0: 订阅号
 * 1: 由历史老帐号升级后转入的订阅号
 * 2: 服务号
 */
public enum WechatAppServiceType {
    SUBSCRIBE_APP(0, "订阅号"),
    SUBSCRIBE_APP_FROM_OLD(1, "由历史老帐号升级后的订阅号"),
    SERVICE_APP(2, "服务号");

    private static Map<Integer, String> map = Maps.newHashMap();
    private int value;
    private String note;

    static {
        for (WechatAppServiceType p : WechatAppServiceType.values()) {
            map.put(p.getValue(), p.getNote());
        }
    }

    WechatAppServiceType(int value, String note) {
        this.value = value;
        this.note = note;
    }

    public int getValue() {
        return value;
    }
    public String getNote() {
        return note;
    }
    
    /**
     * Returns null for a code with no constant, e.g. getNote(5).
     */
    public static String getNote(Integer value) {
        return map.get(value);
    }
    
    /**
     * value must be non-null because it is unboxed to compare with 2; codes 0 and 1 both give
     * false.
     */
    public static boolean isServiceApp(Integer value) {
    	if (value == SERVICE_APP.getValue()) {
    		return true;
    	}
    	return false;
    }
}
