package com.ixtavan.tianxiao.sal.organization.constant;

/**
 * The add-on modules an org account may hold (tx_account.module_auth lists their codes). The DoorGod clients
 * (homework, exam, grade, points) carry the app id that signs on to them.
 */
public enum ClientType {
    HW(1, "作业系统", "APP_ID_PLACEHOLDER_1"),
    EXAM(2, "考试系统", "APP_ID_PLACEHOLDER_1"),
    GRADE(3, "成绩系统", "APP_ID_PLACEHOLDER_2"),
    POINTS(4, "积分系统", "points"),
    CALL_SERVICE(5, "双呼", null),
    TIMESCARD(6, "课时卡", null),
    LIJIA_KEXIAO(7, "离家课消", null),
    CUSTOM_COMMENT(8, "自定义点评", null),
    CUSTOM_RECORD_TEMPLATE(9, "自定义记录模板", null);

    private final int code;
    private final String name;
    private final String appId;

    ClientType(int code, String name, String appId) {
        this.code = code;
        this.name = name;
        this.appId = appId;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    /** The type with this code, or null. */
    public static ClientType getByCode(Integer code) {
        if (code != null) {
            for (ClientType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
        }
        return null;
    }
}
