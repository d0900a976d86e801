package com.ixtavan.tianxiao.biz.consult.enums;

/**
 * The views of the clue list; values as dal.solr.constant.ConsultConstant and the DAO's queries use them
 * (0 all, 5 invalid).
 */
public enum ConsulterOutLineType {
    ALL(0, "全部"),
    MINE(1, "我的"),
    PUBLISH(2, "公海"),
    NOT_FOLLOW_UP(3, "未跟进"),
    SUBORDINATE(4, "下属的"),
    INVALID(5, "无效");

    /** Clues not reminded for this many days count as not followed up. */
    private static final int DAY_NUM_FOR_NOT_FOLLOW_UP = 7;

    private final int value;
    private final String label;

    ConsulterOutLineType(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public static ConsulterOutLineType getEnum(Integer value) {
        if (value != null) {
            for (ConsulterOutLineType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
        }
        return null;
    }

    public static int getDayNumForNotFollowUp() {
        return DAY_NUM_FOR_NOT_FOLLOW_UP;
    }
}
