/*
 * Reads the tx_monitor_today_min page-view rows, either through the sqlbuilder or as raw SQL run
 * on the named JdbcTemplate. The three group2 methods share where, which puts the start of today
 * into param and returns the WHERE clause. Each of them reads that same Date back from param as
 * the mdate of every row it builds.
 */
package com.ixtavan.tianxiao.dal.sync.dao.impl;

import com.ixtavan.tianxiao.dal.sync.dao.TxMonitorTodayMinDao;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorCourseDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorOrgDay;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTodayMin;
import com.ixtavan.tianxiao.dal.sync.po.TxMonitorTypeDay;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.date.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

/**
 * Today's page views of the app-usage monitor and their grouping into day rows (pv = sum of page
 * views, uv = distinct users, mdate = today). A null orgId means all orgs.
 */
@Repository
public class TxMonitorTodayMinDaoImpl extends JdbcTemplateDaoSupport<TxMonitorTodayMin> implements TxMonitorTodayMinDao {

    public TxMonitorTodayMinDaoImpl() {
        super(TxMonitorTodayMin.class);
    }

    /**
     * Midnight of the current day as DateUtil computes it; it is worked out on every call, so
     * queries started after midnight move to the new day.
     */
    private static Date today() {
        return DateUtil.getStartOfDay(new Date());
    }

    /** Whether the user viewed the keyword's page of the org today as one of the user types. */
    @Override
    public boolean checkByOrgUser(Long orgId, Long userId, String utmKeyword, List<Integer> userTypes, String... fields) {
        SingleSqlBuilder<TxMonitorTodayMin> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("utmKeyword", utmKeyword);
        // A null or empty list adds no user-type filter, so any user type counts.
        if (CollectionUtils.isNotEmpty(userTypes)) {
            builder.in("userType", userTypes);
        }
        // Only rows created since the start of today count; earlier rows still in the table are
        // ignored.
        builder.ge("createTime", today());
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        // A null result counts as no view, the same as zero.
        return count != null && count > 0;
    }

    /** The row of the key, or null. */
    @Override
    public TxMonitorTodayMin getByKey(Long orgId, int opFrom, Long staffId, String utmKeyword, Long userId,
            String... fields) {
        SingleSqlBuilder<TxMonitorTodayMin> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.eq("opFrom", opFrom);
        builder.eq("staffId", staffId);
        builder.eq("utmKeyword", utmKeyword);
        builder.eq("userId", userId);
        builder.desc("id");
        // When several rows share the key, the descending sort and the one-row limit return the
        // one with the highest id.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Writes today, and orgId when it is given, into param and returns a clause bound to those
     * names; callers append further conditions after it with AND.
     */
    private String where(Long orgId, Map<String, Object> param) {
        param.put("today", today());
        String where = " WHERE create_time >= :today";
        if (orgId != null) {
            param.put("orgId", orgId);
            where += " AND org_id = :orgId";
        }
        return where;
    }

    @Override
    public List<TxMonitorOrgDay> group2OrgDay(Long orgId, String... fields) {
        Map<String, Object> param = new HashMap<>();
        String sql = "SELECT org_id, sum(pv) pv, count(DISTINCT user_id) uv FROM yunying.tx_monitor_today_min"
                + where(orgId, param) + " GROUP BY org_id";
        // Reading the bound date back from param gives each row the exact day used in the filter,
        // even if midnight passes during the call.
        Date mdate = (Date) param.get("today");
        List<TxMonitorOrgDay> list = new ArrayList<>();
        // The callback runs once per result row; grouping by org_id alone gives one row per org,
        // with pv summed and uv counting distinct user ids across all of its entries.
        getNamedJdbcTemplate().query(sql, param, rs -> {
            TxMonitorOrgDay day = new TxMonitorOrgDay();
            day.setOrgId(rs.getLong("org_id"));
            day.setPv(rs.getInt("pv"));
            day.setUv(rs.getInt("uv"));
            day.setMdate(mdate);
            list.add(day);
        });
        return list;
    }

    @Override
    public List<TxMonitorTypeDay> group2TypeDay(Long orgId, String... fields) {
        Map<String, Object> param = new HashMap<>();
        String sql = "SELECT org_id, op_from, sum(pv) pv, count(DISTINCT user_id) uv FROM yunying.tx_monitor_today_min"
                + where(orgId, param) + " GROUP BY org_id, op_from";
        Date mdate = (Date) param.get("today");
        List<TxMonitorTypeDay> list = new ArrayList<>();
        // Grouping by org_id and op_from gives one row per org and entry; a user seen on two
        // entries counts in the uv of each.
        getNamedJdbcTemplate().query(sql, param, rs -> {
            TxMonitorTypeDay day = new TxMonitorTypeDay();
            day.setOrgId(rs.getLong("org_id"));
            day.setOpFrom(rs.getInt("op_from"));
            day.setPv(rs.getInt("pv"));
            day.setUv(rs.getInt("uv"));
            day.setMdate(mdate);
            list.add(day);
        });
        return list;
    }

    /** Per org and course, the views by the user types (all when empty). */
    @Override
    public List<TxMonitorCourseDay> group2CourseDay(Long orgId, List<Integer> userTypes, String... fields) {
        Map<String, Object> param = new HashMap<>();
        // Only rows with a positive course_id are kept, so views not tied to a course form no
        // group.
        String where = where(orgId, param) + " AND course_id > 0";
        if (CollectionUtils.isNotEmpty(userTypes)) {
            // Bound as one named parameter, which the named JdbcTemplate expands into the IN list.
            param.put("userTypes", userTypes);
            where += " AND user_type IN (:userTypes)";
        }
        String sql = "SELECT org_id, course_id, sum(pv) pv, count(DISTINCT user_id) uv FROM yunying.tx_monitor_today_min"
                + where + " GROUP BY org_id, course_id";
        Date mdate = (Date) param.get("today");
        List<TxMonitorCourseDay> list = new ArrayList<>();
        getNamedJdbcTemplate().query(sql, param, rs -> {
            TxMonitorCourseDay day = new TxMonitorCourseDay();
            day.setOrgId(rs.getLong("org_id"));
            day.setCourseId(rs.getLong("course_id"));
            day.setPv(rs.getInt("pv"));
            day.setUv(rs.getInt("uv"));
            day.setMdate(mdate);
            list.add(day);
        });
        return list;
    }

    /** Ids of all rows. */
    @Override
    public List<Long> queryForIds(String... fields) {
        // Selects only the id column over the whole table, in ascending order, whatever the day.
        SingleSqlBuilder<TxMonitorTodayMin> builder = createSqlBuilder("id");
        builder.asc("id");
        return queryForList(builder, Long.class);
    }

    /** The org's page views today. */
    @Override
    public int countPvToday(long orgId, String... fields) {
        SingleSqlBuilder<TxMonitorTodayMin> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.ge("createTime", today());
        // Sums the pv of today's rows; with no rows the SQL sum is NULL, which is reported as 0.
        builder.sum("pv", "total");
        Integer total = queryForObject(builder, Integer.class);
        return total == null ? 0 : total;
    }
}
