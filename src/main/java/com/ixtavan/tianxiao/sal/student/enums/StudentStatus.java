/*
 * Four student list filters, each with an integer status from 0 (all) to 3 and a display name; no
 * lookup by status is provided.
 */
package com.ixtavan.tianxiao.sal.student.enums;

public enum StudentStatus {
    ALL(0, "全部学员"), STUDYING(1, "在读学员"), PAST(2, "往期学员"), TO_CHARGE(3, "待续费学员"),
    ;

    private int    status;
    private String name;

    StudentStatus(int status,String name){
        this.status = status;
        this.name = name;
    }
    public int getStatus() {
        return status;
    }
    public String getName() {
        return name;
    }

}
