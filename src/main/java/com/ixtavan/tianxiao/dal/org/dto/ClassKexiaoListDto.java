/*
 * A plain data holder whose accessors, equals, hashCode and toString come from Lombok @Data.
 */
package com.ixtavan.tianxiao.dal.org.dto;

import lombok.Data;

@Data
public class ClassKexiaoListDto {
    private Long orgId;
    private Integer chargeUnit;
    private Integer lessonDuration;
    private Long amount;
    private int lineCount;
}
