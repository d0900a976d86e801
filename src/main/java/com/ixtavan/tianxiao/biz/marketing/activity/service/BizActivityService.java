/*
 * Declares activity operations: sending an email for an activity search request with a wrapped
 * String result, and rendering an activity or building its share data from an activity id and a
 * saler id.
 */
package com.ixtavan.tianxiao.biz.marketing.activity.service;

import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivityRenderDto;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ActivitySearchRequest;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ResultWrapper;
import com.ixtavan.tianxiao.sal.marketing.activity.dto.ShareDto;

public interface BizActivityService {

	public ResultWrapper<String> sendEmail(ActivitySearchRequest activitySearchRequest);
	public ActivityRenderDto renderActivity(Long activityId, Long salerId);

	ShareDto getShareInfo(Long activityId, Long salerId);
}
