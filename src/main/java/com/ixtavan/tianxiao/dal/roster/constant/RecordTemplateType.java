/*
 * Two template layouts with codes 0 and 1 and Chinese labels; getByCode turns a code back into a
 * constant, returning null for a null or unknown code.
 */
package com.ixtavan.tianxiao.dal.roster.constant;

public enum RecordTemplateType {
    NORMAL(0,"竖向列表")
    ,FLAT(1,"打平显示");

    int code;
    String desc;

    RecordTemplateType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public static RecordTemplateType getByCode(Integer code) {
        if (null != code) {
            for (RecordTemplateType type : values()) {
                // code is unboxed here, so values are compared, not Integer references.
                if (type.getCode() == code) {
                    return type;
                }
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
