/*
 * Holds a student's attendance counts and consumed-class money for a class detail list; the money
 * is stored as a Long and read either converted or raw.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class ClassDetailListDto {

    private Long studentId;//学生id
    private String studentName;//学生姓名
    private Long kexiaoMoney;//耗课金额
    private Integer originalSigninCount;//考勤次数
    private Integer signinCount;//出勤次数
    private Integer askForLeaveCount;//请假次数
    private Integer absenteeismcCount;//旷课次数
    private Integer notSigninCount;//未点名次数
    
    /**
     * Lombok skips its own getter because this method has the same name, so reads give the
     * helper's Double while the generated setter still takes a Long; null stays null.
     */
    public Double getKexiaoMoney() {
        if (kexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }
    
    /**
     * Gives the unconverted stored value.
     */
    public Long getKexiaoMoneyLong() {
        return kexiaoMoney;
    }
}
