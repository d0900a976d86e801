/*
 * Lombok @Data holder pairing an activity total with the activity limits for free and paid
 * versions.
 */
package com.ixtavan.tianxiao.sal.marketing.commons.dtos;

import lombok.Data;

/**
 * 新增活动时附属的信息
 */
@Data
public class ActivityAmountDto {

    private Integer activityTotal;
    
    private Integer mostActivityTotalForFreeVersion;
    
    private Integer mostActivityTotalForPayVersion;
}
