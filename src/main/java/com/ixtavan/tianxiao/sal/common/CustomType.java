/*
 * Enumerates two customer kinds, each pairing a numeric code with a description.
 */
package com.ixtavan.tianxiao.sal.common;

public enum CustomType {
    CONSULT_USER(1, "线索"),//consult_user
    ORG_STUDENT(2, "学员");//org_student

    /**
     * Codes are 1 and 2.
     */
    public int type;
    public String desc;

    private CustomType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
