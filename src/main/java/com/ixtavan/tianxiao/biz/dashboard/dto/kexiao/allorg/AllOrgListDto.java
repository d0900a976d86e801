/*
 * Holds one campus row of consumption figures for a list and spreadsheet export. Lombok @Data
 * generates the accessors, but it skips any getter already written by hand, so callers read the
 * hour and money fields as Double values produced by DashboadrKexiaoDtoHelper, while the setters
 * still take the stored Long and Integer values. The ...Long getters hand back the stored amounts
 * unchanged, for code that needs the raw numbers.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.allorg;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import lombok.Data;

@Data
@ExcelExporterDto
public class AllOrgListDto {
    @ExcelColumn("校区")
    private String orgName;
    private Long orgId;
    @ExcelColumn("课消小时数")
    private Double kexiaoHour;
    private Integer kexiaoMinute;
    @ExcelColumn("课消金额")
    private Long kexiaoHourMoney;

    @ExcelColumn("课消次数")
    private Integer kexiaoTimes;
    @ExcelColumn("课消金额")
    private Long kexiaoTimesMoney;

    @ExcelColumn("退班手续费")
    private Long quitClassMoney;
    @ExcelColumn("总金额")
    private Long totalKexiaoMoney;
    
    /**
     * The stored kexiaoHour wins when set, and kexiaoMinute is only a fallback: for example, with
     * the hour null and the minute 90, the result is durationM2H(90), and with both null it is
     * null.
     */
    public Double getKexiaoHour(){
        if(kexiaoHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(kexiaoHour);
        }else if(kexiaoMinute != null) {
            return DashboadrKexiaoDtoHelper.durationM2H(kexiaoMinute);
        }
        return null;
    }

    public Double getKexiaoHourMoney() {
        if(kexiaoHourMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoHourMoney);
        }
        return null;
    }

    public Double getKexiaoTimesMoney() {
        if(kexiaoTimesMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoTimesMoney);
        }
        return null;
    }

    public Double getQuitClassMoney() {
        if(quitClassMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(quitClassMoney);
        }
        return null;
    }

    public Double getTotalKexiaoMoney() {
        if(totalKexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(totalKexiaoMoney);
        }
        return null;
    }

    /**
     * The raw stored amount is exposed under a separate name because getTotalKexiaoMoney returns
     * the converted Double.
     */
    public Long getTotalKexiaoMoneyLong() {
        return totalKexiaoMoney;
    }

    public Long getKexiaoTimesMoneyLong() {
        return kexiaoTimesMoney;
    }

    public Long getKexiaoHourMoneyLong() {
        return kexiaoHourMoney;
    }

    public Long getQuitClassMoneyLong() {
        return quitClassMoney;
    }
}
