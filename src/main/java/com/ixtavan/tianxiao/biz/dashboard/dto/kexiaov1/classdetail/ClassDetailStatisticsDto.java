/*
 * Holds a class detail's total consumed-class money as a Long and offers a converted read that
 * returns null when unset.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.classdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.DashboadrKexiaoDtoHelper;

import lombok.Data;

@Data
public class ClassDetailStatisticsDto {

    private Long kexiaoTotalMoney;//总耗课金额
    
    /**
     * The name differs from the field, so Lombok's getKexiaoTotalMoney, which returns the raw
     * Long, also exists.
     */
    public Double getTotalKexiaoMoney() {
        if (kexiaoTotalMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTotalMoney);
        }
        return null;
    }
}
