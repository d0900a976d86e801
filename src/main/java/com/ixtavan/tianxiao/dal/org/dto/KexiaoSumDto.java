/*
 * Holds running totals that start at zero rather than null, so a new instance reads as an empty
 * sum.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

@Data
public class KexiaoSumDto {
    private Double sumKexiaoHour = 0.0;
    private Integer sumKexiaoMinute = 0;
    private Integer sumKexiaoTimes = 0;
    private Long sumKexiaoMoney = 0L;

}
