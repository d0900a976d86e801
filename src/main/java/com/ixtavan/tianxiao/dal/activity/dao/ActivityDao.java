/*
 * Declares activity persistence: a save that returns the new id, an update, paged listing, lookups
 * by id and organisation, and per-organisation id maps and counts over date windows.
 */
package com.ixtavan.tianxiao.dal.activity.dao;

import com.ixtavan.tianxiao.dal.activity.po.Activity;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ActivityDao {

    Long saveActivity(Activity activity);

    void update(Activity activity);

    List<Activity> listActivities(Integer status, Long orgId, Integer type, PageDto page);

    /**
     * activityId comes before orgId. Both are Long, so swapped arguments still compile.
     */
    Activity getActivityByIdAndOrgId(Long activityId, Long orgId);

    Activity getActivityById(Long activityId);

    Map<Long, List<Long>> getActivityIdByOrgIds(List<Long> orgIds, Date queryStartTime, Date queryEndTime);

    List<Long> getExistOrgIds(List<Long> orgIds);

    Map<Long, Integer> getActivityCount(List<Long> orgIds, Date startDate, Date endDate);

    /**
     * Takes a primitive long, so passing a null Long throws NullPointerException on unboxing at
     * the call.
     */
    List<Activity> selectCurrentActivityList(long orgId);

    /**
     * Overload of the two-argument lookup that adds a status filter and keeps the same
     * activityId-then-orgId order.
     */
    Activity getActivityByIdAndOrgId(Long activityId, Long orgId, Integer status);

    List<Activity> getActivityList(PageDto page);
}
