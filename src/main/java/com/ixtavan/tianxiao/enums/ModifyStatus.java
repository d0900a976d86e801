package com.ixtavan.tianxiao.enums;

/**
 * What an entry of an edited list asks for; the code is the enum's position.
 */
public enum ModifyStatus {
    NORMAL, ADDED, UPDATE, DELETE;

    public int getCode() {
        return ordinal();
    }

    public static boolean containsKey(int code) {
        return code >= 0 && code < values().length;
    }

    public static ModifyStatus get(int code) {
        return containsKey(code) ? values()[code] : null;
    }
}
