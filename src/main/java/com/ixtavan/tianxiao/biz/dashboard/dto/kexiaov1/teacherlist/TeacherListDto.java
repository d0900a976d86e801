/*
 * Holds one teacher's row of lesson-consumption figures. Fields marked with ExcelColumn carry
 * Chinese column headers for export, while teacherId and lessonMinute have none. Lombok's Data
 * supplies the accessors, except where a hand-written method of the same name replaces them.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import lombok.Data;

@Data
@ExcelExporterDto
public class TeacherListDto {
    private Long               teacherId;
    @ExcelColumn("老师")
    private String             teacherName;
    @ExcelColumn("手机号")
    private String             mobile;
    @ExcelColumn("校区")
    private String             orgName;
    @ExcelColumn("课消金额")
    private Long             kexiaoMoney;
    @ExcelColumn("带班数")
    private Integer            classCount;
    @ExcelColumn("已上课次")
    private Integer            lessonTimes;
    @ExcelColumn("已上课时")
    private String             lessonDurationStr;
    private Long               lessonMinute;
    @ExcelColumn("预计签到人次")
    private Integer            originalSigninCount;
    @ExcelColumn("实际到课人次")
    private Integer            signinCount;
    @ExcelColumn("实际请假人次")
    private Integer            askForLeaveCount;
    @ExcelColumn("实际缺课人次")
    private Integer            absenteeismcCount;
    @ExcelColumn("实际未签到人次")
    private Integer            notSigninCount;
    
    /**
     * Returns the helper's Double for the stored Long, or null when unset. Lombok generates no
     * Long getter under this name, so getKexiaoMoneyLong exposes the raw value.
     */
    public Double getKexiaoMoney() {
        if(kexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }
    
    /**
     * Ignores the lessonDurationStr field and derives the text from lessonMinute on every call, so
     * setting lessonDurationStr has no effect here.
     */
    public String getLessonDurationStr() {
        return DashboadrKexiaoDtoHelper.getTimeStr(lessonMinute);
    }
    
    public Long getKexiaoMoneyLong(){
    	return kexiaoMoney;
    }
}
