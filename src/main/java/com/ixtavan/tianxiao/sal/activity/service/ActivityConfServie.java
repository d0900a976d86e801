/*
 * Declares one lookup that returns an ActivityDetailDto for a given activity id.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.sal.activity.dto.ActivityDetailDto;

public interface ActivityConfServie {
    ActivityDetailDto getActivityConfByActivityId(Long activityId);
}
