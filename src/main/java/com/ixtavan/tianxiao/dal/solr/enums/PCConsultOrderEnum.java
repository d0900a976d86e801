package com.ixtavan.tianxiao.dal.solr.enums;

/**
 * The consult (sales clue) list's sort keys, as the PC pages name them, and the index field each stands for.
 */
public enum PCConsultOrderEnum {
    NAME("name", "pinyin"),
    CREATE_TIME("createTime", "create_time"),
    CREATE_TIME_STR("createTimeStr", "create_time"),
    UPDATE_TIME("updateTime", "update_time"),
    NEXT_REMIND_TIME("nextRemindTime", "next_remind_time"),
    LAST_REMIND_TIME("lastRemindTime", "last_remind_time"),
    LAST_REMIND_TIME_STR("lastRemindTimeStr", "last_remind_time"),
    LAST_FOLLOW_TIME("lastFollowTime", "last_follow_time"),
    LAST_BROWSE_TIME("lastBrowseTime", "last_browse_time"),
    TIME_REMAINING("timeRemaining", "finally_hold_time"),
    BIRTHDAY("birthday", "birthday"),
    INTENSION_LEVEL("intensionLevel", "intension_level"),
    CONSULT_STATUS("consultStatus", "consult_status");

    private final String key;
    private final String field;

    PCConsultOrderEnum(String key, String field) {
        this.key = key;
        this.field = field;
    }

    /** The field of the key; null for null or an unknown key. */
    public static String getMatchField(String key) {
        for (PCConsultOrderEnum order : values()) {
            if (order.key.equals(key)) {
                return order.field;
            }
        }
        return null;
    }
}
