package com.ixtavan.tianxiao.sal.marketing.activity.dto;

import lombok.Data;

/**
 * A common (blackboard) activity in lists, with its visits and enrolments.
 */
@Data
public class ActivityBaseInfo {
    private Long activityId;
    private Long orgId;
    private String title;
    private Integer browseCount;
    private Integer enrollCount;
}
