/*
 * Reads and writes general activity rows through the SQL builder. The org-facing lists skip rows
 * whose isdel marks them deleted and show the newest id first, while getActivityList pages through
 * every row in ascending id. The org statistics group activity ids, or their counts, by org id,
 * and apply a creation-time window only when both ends are given.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityDao;
import com.ixtavan.tianxiao.dal.activity.po.Activity;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * General activities (yunying.tx_activity). The lookups by id and org take the activity id first and the
 * org id second, as their callers pass them; a null org id does not filter.
 */
@Repository
public class ActivityDaoImpl extends JdbcTemplateDaoSupport<Activity> implements ActivityDao {

    /** switcher value of an activity that is switched on. */
    private static final int SWITCH_ON = 1;

    @Override
    public Long saveActivity(Activity activity) {
        save(activity);
        return activity.getId();
    }

    /**
     * Each non-null argument adds a condition; status is compared with the switcher column, not
     * with a status column.
     */
    @Override
    public List<Activity> listActivities(Integer status, Long orgId, Integer type, PageDto page) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder();
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (type != null) {
            builder.eq("type", type);
        }
        if (status != null) {
            builder.eq("switcher", status);
        }
        builder.desc("id");
        builder.setPage(page);
        return queryList(builder);
    }

    @Override
    public Activity getActivityByIdAndOrgId(Long activityId, Long orgId) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder();
        builder.eq("id", activityId);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        return uniqueResult(builder);
    }

    /**
     * Here status is compared with isdel, so it selects by delete state; null matches any state.
     */
    @Override
    public Activity getActivityByIdAndOrgId(Long activityId, Long orgId, Integer status) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder();
        builder.eq("id", activityId);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (status != null) {
            builder.eq("isdel", status);
        }
        return uniqueResult(builder);
    }

    @Override
    public Activity getActivityById(Long activityId) {
        return getById(activityId);
    }

    @Override
    public Map<Long, List<Long>> getActivityIdByOrgIds(List<Long> orgIds, Date queryStartTime, Date queryEndTime) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder("id", "orgId");
        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (queryStartTime != null && queryEndTime != null) {
            builder.between("createTime", queryStartTime, queryEndTime);
        }
        Map<Long, List<Long>> result = new HashMap<>();
        for (Activity activity : queryList(builder)) {
            // longValue gives the map a Long key, and each org's list collects its activity ids.
            GenericsUtils.addListIfNotExists(result, activity.getOrgId().longValue(), activity.getId());
        }
        return result;
    }

    @Override
    public List<Long> getExistOrgIds(List<Long> orgIds) {
        // Grouping returns each org id once; isdel is not checked, so orgs whose only activities
        // are deleted are included too.
        SingleSqlBuilder<Activity> builder = createSqlBuilder("orgId");
        builder.in("orgId", orgIds);
        builder.group("orgId");
        return queryForList(builder, Long.class);
    }

    @Override
    public Map<Long, Integer> getActivityCount(List<Long> orgIds, Date startDate, Date endDate) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder("orgId");
        // Counts activities per org that are not deleted; orgs without any are absent from the
        // map, so a missing key means 0.
        builder.count("id", "num");
        builder.in("orgId", orgIds);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        if (startDate != null && endDate != null) {
            builder.between("createTime", startDate, endDate);
        }
        builder.group("orgId");
        Map<Long, Integer> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                rs -> {
                    result.put(rs.getLong("orgId"), rs.getInt("num"));
                });
        return result;
    }

    @Override
    public List<Activity> selectCurrentActivityList(long orgId) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("isdel", DeleteStatus.NORMAL.getValue());
        // Switched-on activities that are not deleted, whatever their dates.
        builder.eq("switcher", SWITCH_ON);
        builder.desc("id");
        return queryList(builder);
    }

    @Override
    public List<Activity> getActivityList(PageDto page) {
        SingleSqlBuilder<Activity> builder = createSqlBuilder();
        // Deleted rows are included too; the ascending id order keeps the pages stable from one
        // page to the next.
        builder.asc("id");
        builder.setPage(page);
        return queryList(builder);
    }
}
