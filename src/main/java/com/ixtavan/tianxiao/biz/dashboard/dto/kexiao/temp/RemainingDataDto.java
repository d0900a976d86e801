/*
 * Holds remaining hours and remaining times as two nullable values, with Lombok-generated
 * accessors.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiao.temp;

import lombok.Data;

@Data
public class RemainingDataDto {

    private Double remainingHour;
    private Integer remainingTimes;
}
