package com.ixtavan.tianxiao.dal.solr.enums;

/**
 * The student list's sort and date-filter keys (as the PC pages name them) and the index/column field each
 * stands for.
 */
public enum PCStudentOrderEnum {
    NAME("name", "pinyin"),
    PINYIN("pinyin", "pinyin"),
    CREATE_TIME("createTime", "create_time"),
    CREATE_TIME_STR("createTimeStr", "create_time"),
    UPDATE_TIME("updateTime", "update_time"),
    NEXT_REMIND_TIME("nextRemindTime", "next_remind_time"),
    LAST_REMIND_TIME("lastRemindTime", "last_remind_time"),
    LAST_REMIND_TIME_STR("lastRemindTimeStr", "last_remind_time"),
    LAST_FOLLOW_TIME("lastFollowTime", "last_follow_time"),
    LAST_FOLLOW_TIME_STR("lastFollowTimeStr", "last_follow_time"),
    BIRTHDAY("birthday", "birthday"),
    BIRTHDAY_STR("birthdayStr", "birthday"),
    ADD_CASCADE_ID("addCascadeIdStr", "add_cascade_id");

    private final String key;
    private final String field;

    PCStudentOrderEnum(String key, String field) {
        this.key = key;
        this.field = field;
    }

    public String getKey() {
        return key;
    }

    public String getField() {
        return field;
    }

    /** The field of the key; null for null or an unknown key. */
    public static String find(String key) {
        for (PCStudentOrderEnum order : values()) {
            if (order.key.equals(key)) {
                return order.field;
            }
        }
        return null;
    }
}
