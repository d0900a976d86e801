/*
 * Carries month and week consumption totals. The custom getters replace Lombok's, turning each
 * stored Long into a Double through moneyDividedBy100 and returning null for an unset field.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class MainStatisticsDto {
    private Long monthKexiaoMoney;
    private Long weekKexiaoMoney;

    public Double getMonthKexiaoMoney() {
        if(monthKexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(monthKexiaoMoney);
        }
        return null;
    }

    public Double getWeekKexiaoMoney() {
        if(weekKexiaoMoney != null ) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(weekKexiaoMoney);
        }
        return null;
    }
}
