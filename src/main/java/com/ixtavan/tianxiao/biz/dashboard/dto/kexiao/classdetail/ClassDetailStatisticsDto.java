/*
 * Carries one class's summary for the lesson consumption detail view: identifiers, student count,
 * coded rule and charge settings, and today's totals. DashboadrKexiaoDtoHelper maps the coded
 * integers to labels. The getters for today's hours and money derive Double values from the stored
 * numbers and return null when no source value is set.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.classdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class ClassDetailStatisticsDto {
    private Long classId;
    private String className;
    private Integer studentCount;
    private Integer kexiaoRule;
    private Integer chargeType;
    private Integer chargeUnit;
    private Integer todayKexiaoMinute;
    private Double todayKexiaoHour;
    private Integer todayKexiaoTimes;
    private Long todayKexiaoMoney;
    private Long todayQuitClassMoney;

    /**
     * Adds a read-only kexiaoRuleStr property beside Lombok's getter for the raw code; the helper
     * supplies the label text.
     */
    public String getKexiaoRuleStr() {
        return DashboadrKexiaoDtoHelper.getKexiaoRuleStr(kexiaoRule);
    }

    public String getChargeTypeStr() {
        return DashboadrKexiaoDtoHelper.getChargeTypeStr(chargeType);
    }

    public String getChargeUnitStr() {
        return DashboadrKexiaoDtoHelper.getChargeUnitStr(chargeUnit);
    }

    /**
     * Uses the same order as the list row: rounded stored hours first, then converted minutes,
     * else null.
     */
    public Double getTodayKexiaoHour() {
        if (todayKexiaoHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(todayKexiaoHour);
        } else {
            if (todayKexiaoMinute != null) {
                return DashboadrKexiaoDtoHelper.durationM2H(todayKexiaoMinute);
            }
        }
        return null;
    }

    public Double getTodayKexiaoMoney() {
        if (todayKexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoMoney);
        }
        return null;
    }

    public Double getTodayQuitClassMoney() {
        if (todayQuitClassMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayQuitClassMoney);
        }
        return null;
    }

}
