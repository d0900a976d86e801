/*
 * Holds one lesson row of a student's detail list, tagged for Excel export with a header on each
 * exported field. Setters store raw values, while the hand-written getters, which replace the ones
 * Lombok would generate, derive display values through DashboadrKexiaoDtoHelper: lesson time text
 * from start, end and quit-class times, sign-in text from the status code and quit-class time,
 * hours, and money.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@ExcelExporterDto
public class StudentDetailListDto {
    @ExcelColumn("班级名称")
    private String className;
    private Long classId;
    @ExcelColumn("上课时间")
    private Double lessonTimeStr;
    private Date lessonStartTime;
    private Date lessonEndTime;
    @ExcelColumn("上课老师")
    private String teacherName;
    @ExcelColumn("上课小时数")
    private Double lessonHour;
    private Integer lessonMinute;
    @ExcelColumn("上课次数")
    private Integer lessonTimes;
    @ExcelColumn("本次课消金额")
    private Long kexiaoMoney;
    @ExcelColumn("签到状态")
    private String signinStatusStr;
    private Integer signinStatus;
    private Date quitClassTime;

    public String getLessonTimeStr() {
        return DashboadrKexiaoDtoHelper.getLessonTimeStr(lessonStartTime, lessonEndTime, quitClassTime);
    }

    public String getSigninStatusStr() {
        return DashboadrKexiaoDtoHelper.getSigninStatusStr(signinStatus, quitClassTime);
    }

    /**
     * Prefers lessonHour, rounded by twoDecimal, and falls back to converting lessonMinute with
     * durationM2H; with neither set it returns null.
     */
    public Double getLessonHour() {
        if (lessonHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(lessonHour);
        } else if (lessonMinute != null) {
            return DashboadrKexiaoDtoHelper.durationM2H(lessonMinute);
        }
        return null;
    }

    /**
     * The stored Long goes through moneyDividedBy100 and comes back as a Double; null stays null.
     */
    public Double getKexiaoMoney() {
        if (kexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }
}
