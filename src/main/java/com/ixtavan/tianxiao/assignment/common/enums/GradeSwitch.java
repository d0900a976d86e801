/*
 * Maps OFF and ON to the integers 0 and 1; there is no lookup from integer back to constant.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

public enum GradeSwitch {
    OFF (0),ON (1);
    private int status;
    private GradeSwitch (int status){
        this.status = status;
    }
    public int getStatus(){
        return status;
    }
}
