/*
 * Gathers a teacher's totals and a per-class breakdown in classDataDtoList, whose entries in turn
 * list students; Lombok generates the accessors, and the explicit getters convert money through
 * the helper and rebuild the duration text.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.excel;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import java.util.List;

import lombok.Data;

@ExcelExporterDto
@Data
public class TeacherDataDto {

    private Long teacherId;
    private String teacherName;
    private String mobile;
    private String orgName;
    private Long kexiaoMoney;
    private Integer classCount;
    private Integer lessonTimes;
    private String lessonDurationStr;
    private Long lessonMinute;
    private Integer originalSigninCount;
    private Integer signinCount;
    private Integer askForLeaveCount;
    private Integer absenteeismcCount;
    private Integer notSigninCount;
    private Integer rowSize = 0;

    private List<ClassDataDto> classDataDtoList;

    public Double getKexiaoMoney(){
        if(null != kexiaoMoney){
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }

    /**
     * Built from lessonMinute on each call, so a value set into the lessonDurationStr field is
     * never what this getter returns.
     */
    public String getLessonDurationStr(){
        return DashboadrKexiaoDtoHelper.getTimeStr(lessonMinute);
    }

    public Long getKexiaoMoneyLong(){
        return kexiaoMoney;
    }

}
