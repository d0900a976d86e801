/*
 * Maps each media type's lowercase key to a bracketed display label, and offers a static lookup
 * from key to label.
 */
package com.ixtavan.tianxiao.sal.wechat.constant;

import com.google.common.collect.Maps;

import java.util.Map;

public enum WechatMediaType {
    IMAGE("image", "[图片]"),
    VOICE("voice", "[语音]"),
    VIDEO("video", "[视频]"),
    THUMB("thumb", "[缩略图]");

    /**
     * Filled once by the static block below, keyed by each constant's value.
     */
    private static Map<String, String> map = Maps.newHashMap();

    static {
        for (WechatMediaType p : WechatMediaType.values()) {
            map.put(p.getValue(), p.getNote());
        }
    }

    private String value;
    private String  note;

    private WechatMediaType(String value, String note) {
        this.value = value;
        this.note = note;
    }

    public String getValue() {
        return value;
    }

    public String getNote() {
        return note;
    }

    /**
     * Looks up the label by key; a key matching no constant, such as "file", returns null.
     */
    public static String getNote(String value) {
        return map.get(value);
    }
}
