/*
 * Carries one student's summary figures: class count, paid and remaining money, and today's
 * consumption by hours, by times, in total and on quitting class. Identity and counts come back as
 * stored, while the money and hour getters, written by hand in place of Lombok's, convert raw
 * values through DashboadrKexiaoDtoHelper and return null when the source is null.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.studentdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class StudentDetailStatisticsDto {
    private Long studentUserId;
    private String studentName;
    private Integer classCount;
    private Long payMoney;
    private Long remainingMoney;
    private Integer todayKexiaoMinute;
    private Double todayKexiaoHour;

    private Long todayKexiaoHourMoney;
    private Integer todayKexiaoTimes;
    private Long todayKexiaoTimesMoney;
    private Long todayKexiaoTotalMoney;
    private Long todayQuitClassMoney;

    /**
     * Prefers todayKexiaoHour, rounded by twoDecimal; only when it is null are todayKexiaoMinute
     * converted with durationM2H, so if both are set the minutes are ignored.
     */
    public Double getTodayKexiaoHour() {
        if (todayKexiaoHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(todayKexiaoHour);
        } else if (todayKexiaoMinute != null) {
            return DashboadrKexiaoDtoHelper.durationM2H(todayKexiaoMinute);
        }
        return null;
    }

    /**
     * This and each money getter below pass the stored Long through moneyDividedBy100 and return a
     * Double.
     */
    public Double getPayMoney() {
        if (payMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(payMoney);
        }
        return null;
    }

    public Double getRemainingMoney() {
        if (remainingMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(remainingMoney);
        }
        return null;
    }

    public Double getTodayKexiaoHourMoney() {
        if (todayKexiaoHourMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoHourMoney);
        }
        return null;
    }

    public Double getTodayKexiaoTimesMoney() {
        if (todayKexiaoTimesMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTimesMoney);
        }
        return null;
    }

    public Double getTodayQuitClassMoney() {
        if (todayQuitClassMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayQuitClassMoney);
        }
        return null;
    }

    /**
     * The total comes from its own field, not summed from the other amounts, so it matches them
     * only if the caller sets it that way.
     */
    public Double getTodayKexiaoTotalMoney() {
        if (todayKexiaoTotalMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(todayKexiaoTotalMoney);
        }
        return null;
    }
}
