/*
 * Lists client systems, each with a numeric code, a display name and an app id and secret key
 * pair, all read back through plain getters.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

/**
 * 客户端
 */
public enum ClientType {

    HW(1, "作业系统", "APP_ID_PLACEHOLDER_1", "SECRET_KEY_PLACEHOLDER_1"), 
    /**
     * EXAM reuses the same app id and key as HW, so a lookup by app id alone cannot tell these two
     * apart.
     */
    EXAM(2, "考试系统", "APP_ID_PLACEHOLDER_1", "SECRET_KEY_PLACEHOLDER_1"),
    
    GRADE(3, "成绩系统", "APP_ID_PLACEHOLDER_2", "SECRET_KEY_PLACEHOLDER_2"),
    
    SCORE(4, "积分系统", "", ""),
    CALL_SERVICE(5,"双呼","","");

    private int code;

    private String name;

    private String appId;

    private String secertKey;

    private ClientType(int code, String name, String appId, String secertKey) {
        this.code = code;
        this.name = name;
        this.appId = appId;
        this.secertKey = secertKey;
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

    public String getSecertKey() {
        return secertKey;
    }

}
