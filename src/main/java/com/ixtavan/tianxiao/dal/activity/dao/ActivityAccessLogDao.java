/*
 * Data access contract for activity access log rows. It extends CommonDao for generic operations
 * and adds date-window lookups, an insert, an update and per-activity totals.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.ActivityAccessLog;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ActivityAccessLogDao extends CommonDao<ActivityAccessLog> {

    /**
     * Takes activity uids as strings, plus an access type and an int day span.
     */
    List<ActivityAccessLog> selectActivityAccessLogByDate(List<String> goingActivityUids,
                                                          Long accessType, int daySpan);

    /**
     * Returns one total per activity id, restricted to the given category.
     */
    Map<Long, Integer> selectTotalByActivityId(List<Long> ids, int category);

    void insertActivityAccessLog(ActivityAccessLog activityAccessLog);

    /**
     * daySpan is a Long and activityId a String here, while selectTotalByActivityId takes Long ids
     * and an int category.
     */
    void updateActivityAccessLog(Long daySpan, String activityId);

    /**
     * Returns a single total over all the given ids, with category as a nullable Integer here.
     */
    Integer getActivityAccessLogTotal(List<Long> activityIds, Integer category);

    Integer getActivityAccessLogTotalByDay(List<Long> activityIds, Integer category, String begin, String end);

    /**
     * Returns totals keyed by string over a Date range, whereas getActivityAccessLogTotalByDay
     * takes its bounds as strings.
     */
    Map<String, Integer> getActivityAccessLogTotalMap(List<Long> activityIds, Integer category, Date startDate,
                                                      Date endDate);
}
