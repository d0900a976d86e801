/*
 * Looks up an activity's configuration by activity id and returns it as an activity detail DTO.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityDetailDto;

public interface ActivityConfService {
	ActivityDetailDto getActivityConfByActivityId(Long activityId);

}
