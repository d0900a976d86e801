package com.ixtavan.tianxiao.sal.vzhibo.constant;

/** The lesson fields that may be changed one at a time (FieldUpdateVO.field), by their property names. */
public enum TxVZhiBoLessonFieldEnums {

    NAME("name"),
    AVATAR("avatar"),
    DESCRIPTION("description"),
    STARTTIME("startTime"),
    PASSWORD("password"),
    HIDDEN("hidden");

    private final String name;

    TxVZhiBoLessonFieldEnums(String name) {
        this.name = name;
    }

    /** null for a field name that may not be changed. */
    public static TxVZhiBoLessonFieldEnums parse(String name) {
        for (TxVZhiBoLessonFieldEnums e : values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
