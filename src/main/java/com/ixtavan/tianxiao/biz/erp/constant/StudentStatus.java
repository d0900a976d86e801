/*
 * Marks whether a student has left a class: code 0 for not withdrawn and 1 for withdrawn, with a
 * static code-to-constant map built when the enum initializes.
 */
package com.ixtavan.tianxiao.biz.erp.constant;

import java.util.HashMap;
import java.util.Map;

public enum StudentStatus {
    NO(0, "未退班"), YES(1, "已退班");

    private int code;
    private String note;

    StudentStatus(int code, String note){
        this.code = code;
        this.note = note;
    }

    public int getCode() {
        return this.code;
    }

    public String getNote() {
        return this.note;
    }

    private static Map<Integer, StudentStatus> map = new HashMap<Integer, StudentStatus>();
    static {
        for (StudentStatus sign : values()) {
            map.put(sign.code, sign);
        }
    }

    /**
     * Returns null for any code other than 0 and 1; callable only through a constant.
     */
    public StudentStatus getSignByCode(Integer code) {
        return map.get(code);
    }

}
