/*
 * Declares adding a participant to an activity, and fetching count statistics for one activity
 * within one organisation.
 */
package com.ixtavan.tianxiao.sal.activity.service.draw;

import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;

import java.util.List;

public interface ActivityUserService {

    void addActivityUser(ActivityUser user);

    List<DairyCountStatistics> getActivityUserStatistics(long activityId, long orgId);
}
