package com.ixtavan.tianxiao.enums;

/**
 * 业务子系统; its code is one part of the universe error code (see ErrorCodeUtil).
 */
public enum Subsystem {
    UNKNOW(0),
    COMMON(1),
    WANGXIAO(2),
    SIGNUP(3),
    STUDENT(4),
    TEACHER(5),
    ORGANIZATION(6),
    CONSULT(7),
    DASHBOARD(8),
    MSG_CENTER(9),
    TODO(10),
    WECHAT(11);

    private int code;

    private Subsystem(int code) {
        this.code = code;
    }

    public int getSubsystemCode() {
        return this.code;
    }
}
