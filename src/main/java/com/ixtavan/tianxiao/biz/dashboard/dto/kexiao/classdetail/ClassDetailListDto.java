/*
 * Holds one student's row in a class's lesson consumption detail list. Raw fields for times,
 * sign-in status, duration and amount are filled in, and hand-written getters turn them into
 * display values through DashboadrKexiaoDtoHelper. The ExcelColumn annotations mark which
 * properties are export columns.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import java.util.Date;

import lombok.Data;

@Data
@ExcelExporterDto
public class ClassDetailListDto {
    @ExcelColumn("学员")
    private String studentName;
    private Long studentUserId;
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
     * Prefers the stored hour value rounded by twoDecimal. Only when it is null does it fall back
     * to converting lessonMinute, and with both null it returns null.
     */
    public Double getLessonHour() {
        if (lessonHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(lessonHour);
        } else {
            if (lessonMinute != null) {
                return DashboadrKexiaoDtoHelper.durationM2H(lessonMinute);
            }
        }
        return null;
    }

    /**
     * Returns the amount passed through moneyDividedBy100 as a Double, or null when it is unset.
     */
    public Double getKexiaoMoney() {
        if (kexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }

}
