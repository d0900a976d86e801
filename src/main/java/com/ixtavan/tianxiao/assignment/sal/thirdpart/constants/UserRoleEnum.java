/*
 * Maps numeric role codes to roles with Chinese labels; a lookup table built once from all
 * constants lets callers turn a code back into its role or label.
 */
package com.ixtavan.tianxiao.assignment.sal.thirdpart.constants;

import com.google.common.collect.Maps;

import java.util.Map;

public enum UserRoleEnum {
    ANONYMOUS(-1, "匿名"),
    TEACHER(0, "老师"),
    STUDENT(2, "学生"),
    ORG(6, "机构"),
    KEFU(7, "客服"),
    CUSTOMER(8, "客户"),
    System(100, "系统信息"),
    Admin(101, "群组管理通知"),
    Operator(127, "师资");

    /**
     * Each constant has a distinct code, so each gets its own entry; for example, code 6 maps to
     * ORG.
     */
    private static final Map<Integer, UserRoleEnum> map = Maps.newHashMap();

    static {
        for (UserRoleEnum userRole : UserRoleEnum.values()) {
            map.put(userRole.getCode(), userRole);
        }
    }
    private int code;
    private String note;

    private UserRoleEnum(int code, String note) {
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns null for an unknown or null code instead of failing.
     */
    public static String getNote(Integer code) {
        if (map.containsKey(code)) {
            return map.get(code).getNote();
        } else {
            return null;
        }
    }

    public static UserRoleEnum getByCode(Integer code) {
        return map.get(code);
    }
}
