/*
 * Keeps one counter row per activity and day span, and sums those counters for reports. A daily
 * row is created by insertActivityAccessLog and then bumped in place by updateActivityAccessLog,
 * so the row must exist before the update runs. The totals sum the count column per activity,
 * either over all time or within a creation-time window. The day map groups by the calendar day of
 * create_time using handwritten SQL.
 */
package com.ixtavan.tianxiao.dal.activity.dao.impl;

import com.ixtavan.tianxiao.dal.activity.dao.ActivityAccessLogDao;
import com.ixtavan.tianxiao.dal.activity.po.ActivityAccessLog;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Page views per activity and day (yunying.tx_activity_access_log); the totals sum the daily counts. The
 * int/Integer argument that follows the activity ids is the activity category.
 */
@Repository
public class ActivityAccessLogDaoImpl extends JdbcTemplateDaoSupport<ActivityAccessLog> implements ActivityAccessLogDao {

    /**
     * Activity ids are matched as strings here. accessType is compared with the category column
     * and daySpan with the day_span column, so the result holds the rows of one day.
     */
    @Override
    public List<ActivityAccessLog> selectActivityAccessLogByDate(List<String> goingActivityUids, Long accessType,
            int daySpan) {
        SingleSqlBuilder<ActivityAccessLog> builder = createSqlBuilder();
        builder.in("activityId", goingActivityUids);
        builder.eq("category", accessType);
        builder.eq("daySpan", daySpan);
        return queryList(builder);
    }

    @Override
    public Map<Long, Integer> selectTotalByActivityId(List<Long> ids, int category) {
        SingleSqlBuilder<ActivityAccessLog> builder = createSqlBuilder("activityId");
        // Sums the count column rather than counting rows: three daily rows with 4, 0 and 6 views
        // give 10.
        builder.sum("count", "num");
        builder.in("activityId", ids);
        builder.eq("category", category);
        builder.group("activityId");
        Map<Long, Integer> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // Activities without log rows are absent, so callers must read a missing key as 0.
            result.put(rs.getLong("activityId"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public void insertActivityAccessLog(ActivityAccessLog activityAccessLog) {
        save(activityAccessLog);
    }

    /** One more view of the activity on that day. */
    @Override
    public void updateActivityAccessLog(Long daySpan, String activityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("daySpan", daySpan);
        params.put("activityId", activityId);
        params.put("now", new Date());
        // The row for that activity and day must already exist; if it does not, the statement
        // changes no row and nothing reports it.
        getNamedJdbcTemplate().update("update yunying.tx_activity_access_log set `count` = `count` + 1, update_time = :now"
                + " where activity_id = :activityId and day_span = :daySpan", params);
    }

    @Override
    public Integer getActivityAccessLogTotal(List<Long> activityIds, Integer category) {
        SingleSqlBuilder<ActivityAccessLog> builder = createSqlBuilder();
        builder.sum("count", "num");
        builder.in("activityId", activityIds);
        builder.eq("category", category);
        // No time bound: the sum covers every day logged for the activities.
        return queryForObject(builder, Integer.class);
    }

    /** begin and end bound create_time (both included), e.g. "2017-03-01" and "2017-03-31 23:59:59". */
    @Override
    public Integer getActivityAccessLogTotalByDay(List<Long> activityIds, Integer category, String begin, String end) {
        SingleSqlBuilder<ActivityAccessLog> builder = createSqlBuilder();
        builder.sum("count", "num");
        builder.in("activityId", activityIds);
        builder.eq("category", category);
        builder.between("createTime", begin, end);
        return queryForObject(builder, Integer.class);
    }

    /** The views per day (yyyy-MM-dd) within the window. */
    @Override
    public Map<String, Integer> getActivityAccessLogTotalMap(List<Long> activityIds, Integer category, Date startDate,
            Date endDate) {
        Map<String, Integer> result = new LinkedHashMap<>();
        // Returns early because an empty list would expand to "in ()", which the database rejects.
        if (activityIds == null || activityIds.isEmpty()) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("activityIds", activityIds);
        params.put("category", category);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        // Rows are grouped by the day part of create_time, so every row from one day adds to a
        // single key; BETWEEN includes both ends.
        String sql = "select date_format(create_time, '%Y-%m-%d') stat_day, sum(`count`) num from yunying.tx_activity_access_log"
                + " where activity_id in (:activityIds) and category = :category"
                + " and create_time between :startDate and :endDate group by stat_day order by stat_day";
        getNamedJdbcTemplate().query(sql, params, rs -> {
            // The LinkedHashMap keeps the ascending stat_day order of the query; days without rows
            // are absent.
            result.put(rs.getString("stat_day"), rs.getInt("num"));
        });
        return result;
    }
}
