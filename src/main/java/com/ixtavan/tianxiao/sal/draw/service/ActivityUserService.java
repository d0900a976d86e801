/*
 * Declares recording an activity participant and fetching DairyCountStatistics entries for a time
 * range bounded by start and end values.
 */
package com.ixtavan.tianxiao.sal.draw.service;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;

import java.util.List;

public interface ActivityUserService {

	void addActivityUser(ActivityUser user);

	List<DairyCountStatistics> getActivityUserStatistics(long startTime, long endTime);

}
