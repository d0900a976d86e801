/*
 * Maps campus-type codes 1 to 3 to constants with a display label, and resolves a code back to its
 * constant through a static table filled once at class initialization.
 */
package com.ixtavan.tianxiao.biz.marketing.export.constant;

import java.util.HashMap;
import java.util.Map;

public enum CompusType {
    ZONG(1, "总校区"), ZHI(2, "直营分校"), JIA(3, "加盟分校");

    // 成员变量
    private int code;
    private String message;
    private static Map<Integer, CompusType> map = new HashMap<>();

    static {
        for (CompusType compusType : CompusType.values()) {
            map.put(compusType.getCode(), compusType);
        }
    }

    // 构造方法
    CompusType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // 普通方法
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * An unknown or null code matches no key and returns null.
     */
    public static CompusType getCompusTypeByCode(Integer code) {
        CompusType compusType = map.get(code);
        return compusType;
    }

}
