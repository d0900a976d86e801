/*
 * Declares the activity operations. Saving an organization's activity takes an app id, while
 * deleting, reading, updating and listing activities are each driven by one search request. A
 * separate call bumps a browse counter keyed by activity and organization.
 */
package com.ixtavan.tianxiao.sal.marketing.activity.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityBaseInfo;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityDetailDto;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivitySearchRequest;

import java.util.List;

public interface ActivityService {

    ActivityDetailDto saveOrgActivity(ActivitySearchRequest activitySearchRequest,Integer bjAppId);

    void deleteActivity(ActivitySearchRequest activitySearchRequest);

    ActivityDetailDto getActivityDetail(ActivitySearchRequest activitySearchRequest);

    ActivityDetailDto update(ActivitySearchRequest activitySearchRequest);

    List<ActivityBaseInfo> getActivitiesByOrgId(ActivitySearchRequest activitySearchRequest);

    void incrBrowseCount(Long activityId, Long orgId);
}
