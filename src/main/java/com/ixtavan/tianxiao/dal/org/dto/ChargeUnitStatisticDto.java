/*
 * Carries a charge unit with its duration, amount and line count; Lombok @Data generates the
 * accessors.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

@Data
public class ChargeUnitStatisticDto {
    private Integer chargeUnit;
    private Integer lessonDurationMinute;
    private Double lessonDurationHour;
    private Long amount;
    private int lineCount;

}
