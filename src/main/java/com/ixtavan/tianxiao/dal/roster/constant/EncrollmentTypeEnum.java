package com.ixtavan.tianxiao.dal.roster.constant;

/**
 * Enrollment stage of a consult statistic row: none, consulted, communicated, intended, signed up.
 */
public enum EncrollmentTypeEnum {
    WULEIXING(0, "无类型"),
    ZIXUN(1, "咨询"),
    GOUTONG(2, "沟通"),
    YIXIANG(3, "意向"),
    BAOMING(4, "报名");

    private int value;
    private String desc;

    EncrollmentTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
