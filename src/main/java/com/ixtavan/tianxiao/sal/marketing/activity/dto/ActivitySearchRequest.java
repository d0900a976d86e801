package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import lombok.Data;

/**
 * Which common activity, or which org's activities, a call is about.
 */
@Data
public class ActivitySearchRequest {
    private Long activityId;
    private Long orgId;
}
