/*
 * Contract for managing activities: saving, updating, deleting and fetching detail from an
 * ActivitySearchRequest, listing an org's activities, and sending an e-mail with a wrapped result.
 * Rendering an activity and counting a browse both take an activity id and an org id.
 */
package com.ixtavan.tianxiao.sal.activity.service;

import com.ixtavan.tianxiao.sal.activity.dto.ActivityBaseInfo;
import com.ixtavan.tianxiao.sal.activity.dto.ActivityDetailDto;
import com.ixtavan.tianxiao.sal.activity.dto.ActivityRenderDto;
import com.ixtavan.tianxiao.sal.activity.dto.ActivitySearchRequest;
import com.ixtavan.tianxiao.sal.activity.dto.ResultWrapper;

import java.util.List;

public interface ActivityService {

  ActivityDetailDto saveOrgActivity(ActivitySearchRequest request, Integer orgId);

  void deleteActivity(ActivitySearchRequest request);

  ActivityDetailDto getActivityDetail(ActivitySearchRequest request);

  ActivityDetailDto update(ActivitySearchRequest request);

  List<ActivityBaseInfo> getActivitiesByOrgId(ActivitySearchRequest request);

  ResultWrapper<String> sendEmail(ActivitySearchRequest request);

  ActivityRenderDto renderActivity(Long activityId, Integer orgId);

  void incrBrowseCount(Long activityId, Integer orgId);
}
