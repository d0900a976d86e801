/*
 * Lists the reporting periods, each with a numeric code, a label and a day offset, and turns an
 * end date into a start date string for the period.
 */
package com.ixtavan.tianxiao.dal.org.constant;

import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.Date;

public enum TXAppPvType {
    BY_DAY(1, "按天", 0), BY_WEEK(2, "按周", -6), BY_MONTY(3, "按月", -29);
    private Integer code;
    private String label;
    private Integer diffDay;
    
    private TXAppPvType(Integer code, String label,Integer diffDay) {
        this.code = code;
        this.label = label;
        this.diffDay = diffDay;
    }
    
    public Integer getCode() {
        return code;
    }
    public void setCode(Integer code) {
        this.code = code;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    
    public Integer getDiffDay() {
        return diffDay;
    }

    public void setDiffDay(Integer diffDay) {
        this.diffDay = diffDay;
    }

    /**
     * Parses dateStr as yyyyMMdd, passes the constant's diffDay to DateUtil.getDiffDateTime and
     * formats the result with getDayStr. BY_DAY's offset of 0 keeps the date itself, and a null
     * code throws NullPointerException.
     */
    public static String getStartDateByType(TXAppPvType code,String dateStr){
        Date date=DateUtil.getStrToDate("yyyyMMdd", dateStr);
        return DateUtil.getDayStr(DateUtil.getDiffDateTime(date, code.getDiffDay()));
    }
    
}
