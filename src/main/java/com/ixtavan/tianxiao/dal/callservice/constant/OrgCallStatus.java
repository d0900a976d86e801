/*
 * Pairs each stored integer status with a Chinese label: code 0 is unanswered and 1 is answered;
 * no method maps a code back to a constant.
 */
package com.ixtavan.tianxiao.dal.callservice.constant;

/**
 * Status of a pushed 400 call (org_push_call_info.status).
 */
public enum OrgCallStatus {
    UNCONNECTED(0, "未接听"),
    CONNECTED(1, "已接听");

    private int code;
    private String desc;

    OrgCallStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
