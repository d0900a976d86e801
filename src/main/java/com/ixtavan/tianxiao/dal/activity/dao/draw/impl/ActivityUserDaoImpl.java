/*
 * Reads and writes the rows of people who took part in draws and votes, and builds the statistics
 * over them. The single-user lookups reuse selectActivityUsers and take its first row, which is
 * the newest because that query sorts by descending id. Each counting method builds a grouped
 * query and folds the rows into a map or list inside a row callback. The shared shapes sit in
 * private helpers: distinct users per activity, counts per day, and filter, which adds the
 * activity list, the optional category and the optional creation-time window.
 */
package com.ixtavan.tianxiao.dal.activity.dao.draw.impl;

import com.ixtavan.tianxiao.dal.activity.dao.draw.ActivityUserDao;
import com.ixtavan.tianxiao.dal.activity.po.DairyCountStatistics;
import com.ixtavan.tianxiao.dal.activity.po.draw.ActivityUser;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Participants of draws and votes (yunying.tx_activity_user). The user lookups take (wechatOpenId, doneDate
 * as yyyy-MM-dd, activityId, category) as their callers pass them; a null doneDate does not filter. A
 * participant is counted once per WeChat open id; a null category does not filter.
 */
@Repository
public class ActivityUserDaoImpl extends JdbcTemplateDaoSupport<ActivityUser> implements ActivityUserDao {

    /**
     * Newest matching row, or null when none matches; index 0 is the latest because
     * selectActivityUsers orders by descending id.
     */
    @Override
    public ActivityUser selectActivityUser(String wechatOpenId, String doneDate, long activityId, int category) {
        List<ActivityUser> users = selectActivityUsers(wechatOpenId, doneDate, activityId, category);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Same as the four-argument form, but any category matches because a null category adds no
     * condition.
     */
    @Override
    public ActivityUser selectActivityUser(String wechatOpenId, String doneDate, long activityId) {
        List<ActivityUser> users = selectActivityUsers(wechatOpenId, doneDate, activityId, null);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public List<ActivityUser> selectActivityUsers(String wechatOpenId, String doneDate, Long activityId,
            Integer category) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder();
        builder.eq("wechatOpenId", wechatOpenId);
        // Without a date, the user's rows from every day in the activity come back, newest first.
        if (doneDate != null) {
            builder.eq("doneDate", doneDate);
        }
        builder.eq("activityId", activityId);
        if (category != null) {
            builder.eq("category", category);
        }
        builder.desc("id");
        return queryList(builder);
    }

    /**
     * Returns the id read back from the entity after save, so the caller gets the key of the new
     * row.
     */
    @Override
    public Long insertActivityUser(ActivityUser activityUser) {
        save(activityUser);
        return activityUser.getId();
    }

    /**
     * updateTime is stamped before the update so that it is one of the three columns written;
     * other fields changed on the entity are not stored.
     */
    @Override
    public void updateActivityUserDoneCount(ActivityUser activityUser) {
        activityUser.setUpdateTime(new Date());
        update(activityUser, "doneCount", "userInfo", "updateTime");
    }

    @Override
    public Map<Long, Integer> selectTotalByActivityId(List<Long> activityIds) {
        return countUsersByActivity(activityIds, null);
    }

    @Override
    public Map<Long, Integer> selectTotalByActivityIdAndCategory(List<Long> activityIds, Integer category) {
        return countUsersByActivity(activityIds, category);
    }

    /** Rows (draw: user-days; vote: votes) per day. */
    @Override
    public List<DairyCountStatistics> selectDairyCountStatistics(long activityId, int category) {
        return countByDay(activityId, category, false);
    }

    /** Distinct users per day. */
    @Override
    public List<DairyCountStatistics> selectDairyCountStatisticsWithSingle(long activityId, int category) {
        // Unlike selectDairyCountStatistics, two votes by one user on one day count as 1 here and
        // as 2 there.
        return countByDay(activityId, category, true);
    }

    /** Votes per option: activity id to (option id to votes). */
    @Override
    public Map<Long, Map<Long, Integer>> statisticalVotes(List<Long> activityIds, Integer category) {
        // Only the two grouping columns and the count are selected, so each result row is one
        // (activity, option) pair.
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder("activityId", "optionsId");
        builder.count("id", "num");
        builder.in("activityId", activityIds);
        if (category != null) {
            builder.eq("category", category);
        }
        builder.groupByNames("activityId", "optionsId");
        Map<Long, Map<Long, Integer>> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            // Builds the nested map lazily: rows (activity 5, option 1, 3 votes) and (5, 2, 4)
            // give {5: {1: 3, 2: 4}}. Options without votes are absent, and a null optionsId reads
            // as 0 through getLong.
            Long activityId = rs.getLong("activityId");
            Map<Long, Integer> options = result.get(activityId);
            if (options == null) {
                options = new HashMap<>();
                result.put(activityId, options);
            }
            options.put(rs.getLong("optionsId"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public Integer getUserTotal(List<Long> activityIds, Integer category, Date startTime, Date endTime) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder();
        // Counts distinct open ids, so a user who appears in several of the activities or on
        // several days adds 1.
        builder.distinctCount("wechatOpenId", "num");
        filter(builder, activityIds, category, startTime, endTime);
        return queryForObject(builder, Integer.class);
    }

    /** Distinct users per day (yyyy-MM-dd). */
    @Override
    public Map<String, Integer> getUserTotalMap(List<Long> activityIds, Integer category, Date startTime,
            Date endTime) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder("doneDate");
        builder.distinctCount("wechatOpenId", "num");
        filter(builder, activityIds, category, startTime, endTime);
        builder.group("doneDate");
        // The ascending doneDate sort and the LinkedHashMap keep the returned days in date order;
        // days without participants are absent.
        builder.asc("doneDate");
        Map<String, Integer> result = new LinkedHashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            result.put(rs.getString("doneDate"), rs.getInt("num"));
        });
        return result;
    }

    @Override
    public List<ActivityUser> selectAllUsers(long activityId, int category) {
        // Returns every participant row of the activity and category, lowest id first, with no
        // paging.
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder();
        builder.eq("activityId", activityId);
        builder.eq("category", category);
        builder.asc("id");
        return queryList(builder);
    }

    /** The info the user filled in last time in this activity, or null. */
    @Override
    public String searchFillUserInfo(String wechatOpenId, long activityId, int category) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder("userInfo");
        builder.eq("wechatOpenId", wechatOpenId);
        builder.eq("activityId", activityId);
        builder.eq("category", category);
        // These two conditions skip rows whose userInfo is null or empty, so an older filled-in
        // entry is still found; descending id with one row then picks the most recent.
        builder.isNotNull("userInfo");
        builder.ne("userInfo", "");
        builder.desc("id");
        builder.setMaxSize(1);
        return queryForObject(builder, String.class);
    }

    /**
     * Counts distinct open ids per activity: one user with five rows in activity 7 adds 1 to
     * activity 7. Activities without rows are absent from the map, so callers must read a missing
     * key as 0.
     */
    private Map<Long, Integer> countUsersByActivity(List<Long> activityIds, Integer category) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder("activityId");
        builder.distinctCount("wechatOpenId", "num");
        builder.in("activityId", activityIds);
        if (category != null) {
            builder.eq("category", category);
        }
        builder.group("activityId");
        Map<Long, Integer> result = new HashMap<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            result.put(rs.getLong("activityId"), rs.getInt("num"));
        });
        return result;
    }

    /**
     * Shared by both daily statistics. Each result row becomes a DairyCountStatistics stamped with
     * the requested activity id, and the list is in ascending date order.
     */
    private List<DairyCountStatistics> countByDay(long activityId, int category, boolean distinctUsers) {
        SingleSqlBuilder<ActivityUser> builder = createSqlBuilder("doneDate");
        if (distinctUsers) {
            builder.distinctCount("wechatOpenId", "num");
        } else {
            builder.count("id", "num");
        }
        builder.eq("activityId", activityId);
        builder.eq("category", category);
        builder.group("doneDate");
        builder.asc("doneDate");
        List<DairyCountStatistics> result = new ArrayList<>();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), rs -> {
            DairyCountStatistics statistics = new DairyCountStatistics();
            statistics.setActivityId(activityId);
            statistics.setDate(rs.getString("doneDate"));
            statistics.setCount(rs.getInt("num"));
            result.add(statistics);
        });
        return result;
    }

    private void filter(SingleSqlBuilder<ActivityUser> builder, List<Long> activityIds, Integer category,
            Date startTime, Date endTime) {
        builder.in("activityId", activityIds);
        if (category != null) {
            builder.eq("category", category);
        }
        // The window applies only when both ends are given; if either end is null, the count
        // covers all time.
        if (startTime != null && endTime != null) {
            builder.between("createTime", startTime, endTime);
        }
    }
}
