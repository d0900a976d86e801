/*
 * Holds per-lesson statistics and adds a display form of the money amount.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import java.text.DecimalFormat;

import lombok.Data;

@Data
public class KexiaoStatisticss {
    private Long userId;
    private Long courseId;
    private Long lessonId;
    private Integer lessonType;
    private Long kexiaoMoney;
    private Long kexiaoTime;

    /**
     * Divides the stored amount by 100 and keeps two decimals, so 1234 becomes "12.34"; a null
     * amount gives "--".
     */
    public String getKexiaoMoneyStr(){
        if(kexiaoMoney != null){
            DecimalFormat format = new DecimalFormat("0.00");
            return format.format(kexiaoMoney / 100.0);
        }
        return "--";
    }

}
