/*
 * Serves as one spreadsheet row of per-class course-consumption figures, with Lombok generating
 * the setters and plain accessors. The integer codes, minutes and cent amounts are stored raw. The
 * hand-written getters turn them into display values through DashboadrKexiaoDtoHelper whenever
 * they are read. The *Long getters expose the unconverted cents.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.orgdetail;

import com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.DashboadrKexiaoDtoHelper;
import com.ixtavan.tianxiao.excel.ExcelColumn;
import com.ixtavan.tianxiao.excel.ExcelExporterDto;

import lombok.Data;

@ExcelExporterDto
@Data
public class OrgDetailClassListDto {

    @ExcelColumn("班级")
    private String  className;
    private Long    classId;
    
    /**
     * The getters for the *Str fields ignore the stored string and derive it from the matching
     * integer code on every call. Setting courseTypeStr, chargeTypeStr or chargeUnitStr alone has
     * no effect on what the getters return.
     */
    @ExcelColumn("课程类型")
    private String  courseTypeStr;
    private Integer courseType;
    
    @ExcelColumn("收费类型")
    private String  chargeTypeStr;
    private Integer chargeType;
    
    @ExcelColumn("计费单位")
    private String  chargeUnitStr;
    private Integer chargeUnit;
    
    @ExcelColumn("课消小时")
    private Double kexiaoHour;// 小时
    private Integer kexiaoMinute;// 分钟
    
    @ExcelColumn("课消次数")
    private Integer kexiaoTimes;
    
    @ExcelColumn("课消金额")
    private Long kexiaoMoney;// 分
    
    @ExcelColumn("退班手续费")
    private Long quitClassMoney;// 分
    
    @ExcelColumn("课消总额")
    private Long totalKexiaoMoney;// 分

    public String getCourseTypeStr() {
        return DashboadrKexiaoDtoHelper.getCourseTypeStr(courseType);
    }

    public String getChargeTypeStr() {
        return DashboadrKexiaoDtoHelper.getChargeTypeStr(chargeType);
    }

    public String getChargeUnitStr() {
        return DashboadrKexiaoDtoHelper.getChargeUnitStr(chargeUnit);
    }

    /**
     * A stored kexiaoHour wins over kexiaoMinute. Minutes are converted only when hours are null,
     * and null is returned when both are null.
     */
    public Double getKexiaoHour() {
        if (kexiaoHour != null) {
            return DashboadrKexiaoDtoHelper.twoDecimal(kexiaoHour);
        }
        if (kexiaoMinute != null) {
            return DashboadrKexiaoDtoHelper.durationM2H(kexiaoMinute);
        }
        return null;
    }

    /**
     * Lombok skips its own getter because this name exists, so reads return a converted Double,
     * while the generated setter still takes a Long in cents.
     */
    public Double getKexiaoMoney() {
        if (kexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(kexiaoMoney);
        }
        return null;
    }

    public Double getTotalKexiaoMoney() {
        if (totalKexiaoMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(totalKexiaoMoney);
        }
        return null;
    }

    public Double getQuitClassMoney() {
        if (quitClassMoney != null) {
            return DashboadrKexiaoDtoHelper.moneyDividedBy100(quitClassMoney);
        }
        return null;
    }

    /**
     * Returns the raw cent value, with no division applied.
     */
    public Long getKexiaoMoneyLong() {
        return kexiaoMoney;
    }

    public Long getTotalKexiaoMoneyLong() {
        return totalKexiaoMoney;
    }

    public Long getQuitClassMoneyLong() {
        return quitClassMoney;
    }

}
