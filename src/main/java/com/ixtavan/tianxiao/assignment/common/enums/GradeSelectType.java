/*
 * Maps the MOBILE and NAME choices to the integers 0 and 1, read back through getStatus.
 */
package com.ixtavan.tianxiao.assignment.common.enums;

public enum GradeSelectType {
    MOBILE(0),NAME(1);
    private int status;
    private GradeSelectType(int status){
        this.status = status;
    }
    public int getStatus(){
        return status;
    }
}
