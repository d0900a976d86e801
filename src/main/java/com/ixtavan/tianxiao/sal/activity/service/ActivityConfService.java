/*
 * Looks up the configuration detail of one activity by its id.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.sal.activity.dto.ActivityDetailDto;

public interface ActivityConfService {

    ActivityDetailDto getActivityConfByActivityId(Long activityId);



}
