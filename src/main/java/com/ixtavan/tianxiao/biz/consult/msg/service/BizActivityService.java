/*
 * Declares a lookup that returns a list of activity info for an organization id.
 */
package com.ixtavan.tianxiao.biz.consult.msg.service;

import com.ixtavan.tianxiao.biz.consult.dto.response.ActivityInfo;

import java.util.List;

public interface BizActivityService {
	List<ActivityInfo> getAllActivities(long orgId);
}
