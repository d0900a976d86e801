package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import lombok.Data;

/**
 * An enrolment in a common activity.
 */
@Data
public class ActivityEnrollDto {
    private Long id;
    private Long activityId;
}
