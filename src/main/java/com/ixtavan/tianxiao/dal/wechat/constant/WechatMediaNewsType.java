/*
 * Enumerates kinds of WeChat news articles, each with an int code and a display note. The static
 * initializer copies every code and note into map so that getNote(Integer) can turn a stored code
 * into its label.
 */
package com.ixtavan.tianxiao.dal.wechat.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum WechatMediaNewsType {
    NORMAL(0, "普通图文"),
    BUILTIN(1, "内置图文");

    private static Map<Integer, String> map = Maps.newHashMap();
    private int value;
    private String note;

    static {
        for (WechatMediaNewsType p : WechatMediaNewsType.values()) {
            map.put(p.getValue(), p.getNote());
        }
    }

    WechatMediaNewsType(int value, String note) {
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
     * Gives null for an unknown or null code, e.g. getNote(3).
     */
    public static String getNote(Integer value) {
        return map.get(value);
    }

}
