/*
 * Carries two money totals stored as Long. Lombok's setters take Long, but the hand-written
 * getters return the helper's Double result, or null when the field is unset.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.teacherlist;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class TeacherListStatisticsDto {
    private Long     kexiaoTeacherAverageMoney;
    private Long     kexiaoTotalMoney;
    
    public Double getKexiaoTeacherAverageMoney(){
        if(kexiaoTeacherAverageMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTeacherAverageMoney);
        }
        return null;
    }
    
    public Double getKexiaoTotalMoney(){
        if(kexiaoTotalMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTotalMoney);
        }
        return null;
    }
}
