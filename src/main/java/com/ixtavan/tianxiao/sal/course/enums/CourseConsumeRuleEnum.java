package com.ixtavan.tianxiao.sal.course.enums;

/**
 * A course's class-hour consumption rule. 0 consumes when the lesson starts; any other value is a
 * bit mask of the sign statuses that consume: 1 signed, 2 leave, 4 absent.
 */
public enum CourseConsumeRuleEnum {
    TIME_0(0, "上课时间到即消课"),
    SIGN_1(1, "到课消课"),
    SIGN_LEAVE_3(3, "到课、请假消课"),
    SIGN_ABSENT_5(5, "到课、旷课消课"),
    SIGN_LEAVE_ABSENT_7(7, "到课、请假、旷课消课");

    private final int value;
    private final String desc;

    CourseConsumeRuleEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static String getRuleDescByValue(Integer value) {
        if (value != null) {
            for (CourseConsumeRuleEnum rule : values()) {
                if (rule.value == value) {
                    return rule.desc;
                }
            }
        }
        return null;
    }
}
