/*
 * Holds today's campus consumption totals for the dashboard. As in the list row, the hand-written
 * getters replace Lombok's for the hour and money fields, returning Double values from
 * DashboadrKexiaoDtoHelper and passing null through as null. Unlike the list row, there are no
 * getters for the raw Long amounts, so callers reading through getters see only the converted
 * values.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class AllOrgStatisticsDto {
    //校区今日课消数据
    private Integer todayKexiaoMinute;
    private Double todayKexiaoHour;
    private Long todayKexiaoHourMoney;

    private Integer todayKexiaoTimes;
    private Long todayKexiaoTimesMoney;
    
    private Long todayKexiaoTotalMoney;
    
    //今日退班扣费
    private Long todayQuitClassMoney;

    /**
     * todayKexiaoHour takes priority, and todayKexiaoMinute is converted only when the hour value
     * is null.
     */
    public Double getTodayKexiaoHour(){
        if(todayKexiaoHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(todayKexiaoHour);
        }else if(todayKexiaoMinute != null) {
            return DashboadrKexiaoDtoHelper.durationM2H(todayKexiaoMinute);
        }
        return null;
    }

    public Double getTodayKexiaoHourMoney() {
        if(todayKexiaoHourMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoHourMoney);
        }
        return null;
    }

    public Double getTodayKexiaoTimesMoney() {
        if(todayKexiaoTimesMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTimesMoney);
        }
        return null;
    }

    public Double getTodayKexiaoTotalMoney() {
        if(todayKexiaoTotalMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTotalMoney);
        }
        return null;
    }

    public Double getTodayQuitClassMoney() {
        if(todayQuitClassMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayQuitClassMoney);
        }
        return null;
    }
}
