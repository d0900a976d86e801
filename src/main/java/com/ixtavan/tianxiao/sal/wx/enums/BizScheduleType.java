/*
 * Lists scheduled business job kinds, each with a fixed int code.
 */
package com.ixtavan.tianxiao.sal.wx.enums;

public enum  BizScheduleType {

    course_delay_sign(1),//自动延期排课无效签到
    student_schechule(2);   //学生停课或转班后定时更新


    private int code;

    public int getCode() {
        return code;
    }

    BizScheduleType(int code) {
        this.code = code;
    }
	

    /**
     * Scans the constants in declaration order and returns the first whose code matches; an
     * unknown code such as 3 returns null.
     */
    public static  BizScheduleType getByCode(int code) {
        for (BizScheduleType item:values()){
            if (item.getCode()==code){
                return  item;
            }
        }
        return null;
    }


}
