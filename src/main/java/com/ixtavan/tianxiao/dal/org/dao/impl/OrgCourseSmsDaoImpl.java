/*
 * Reads and updates per-user SMS reminder counters for an org's courses. Lookups go through the
 * sql builder and take an optional column list. Counter increments, view status, deletion and
 * per-org totals use hand-written SQL against tts.org_course_sms. The key helper builds the shared
 * org, course and role parameter map, and the write methods then add their user fields to it.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the course SMS reminder counters; one row per org, course, user role and user. The
 * "type" arguments are the user role.
 */
@Repository
public class OrgCourseSmsDaoImpl extends JdbcTemplateDaoSupport<OrgCourseSms> implements OrgCourseSmsDao {

    public OrgCourseSmsDaoImpl() {
        super(OrgCourseSms.class);
    }

    @Override
    public List<OrgCourseSms> getOrgCourseSmsList(Long orgId, Long courseId, Integer userRole, String... columns) {
        // The column names passed in limit which fields are selected and filled.
        SingleSqlBuilder<OrgCourseSms> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        // A null role applies no role filter, so the rows of every role for the course come back.
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        return queryList(builder);
    }

    @Override
    public List<OrgCourseSms> getOrgCourseSmsList(Long orgId, Collection<Long> courseIds, Integer userRole,
            String... columns) {
        SingleSqlBuilder<OrgCourseSms> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        // Matches rows whose course id is any of the given ids, within the one org.
        builder.in("courseId", courseIds);
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        return queryList(builder);
    }

    @Override
    public OrgCourseSms getOrgCourseSms(Long orgId, Long courseId, Integer userRole, Long userId, String... columns) {
        SingleSqlBuilder<OrgCourseSms> builder = createSqlBuilder(columns);
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.eq("userRole", userRole);
        builder.eq("userId", userId);
        // All four key parts are matched, and the row count is capped at one for uniqueResult.
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Adds one to the send count of the user's row.
     */
    @Override
    public void increaseSendTime(Long orgId, Long courseId, Integer userRole, Long userId) {
        // The key map is a fresh mutable map, so the user id and time can be added to it.
        Map<String, Object> params = key(orgId, courseId, userRole);
        params.put("userId", userId);
        params.put("now", new Date());
        // The increment happens inside the database, so no read is needed first. If no row matches
        // the key, nothing changes and no row is inserted.
        getNamedJdbcTemplate().update("update tts.org_course_sms set send = send + 1, update_time = :now"
                + " where org_id = :orgId and course_id = :courseId and user_role = :userRole and user_id = :userId",
                params);
    }

    /**
     * Sets the view status of all the org's rows.
     */
    @Override
    public void setViewStatus(Long orgId, Integer status) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("status", status);
        params.put("now", new Date());
        // Every row of the org is touched, whatever its course, role or user.
        getNamedJdbcTemplate().update(
                "update tts.org_course_sms set view_status = :status, update_time = :now where org_id = :orgId", params);
    }

    @Override
    public void delCourseSmsRecord(Long orgId, Long courseId, Integer userRole, Collection<Long> userIds) {
        // Empty or null user ids return before the SQL runs, so the delete never runs with an
        // empty IN list.
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        Map<String, Object> params = key(orgId, courseId, userRole);
        params.put("userIds", userIds);
        getNamedJdbcTemplate().update("delete from tts.org_course_sms where org_id = :orgId and course_id = :courseId"
                + " and user_role = :userRole and user_id in (:userIds)", params);
    }

    /**
     * SMS reminders sent per org, over the rows created in [beginTime, endTime].
     */
    @Override
    public Map<Long, Integer> courseSmsTotal(Date beginTime, Date endTime, List<Long> orgIds) {
        final Map<Long, Integer> result = new HashMap<>();
        if (CollectionUtils.isEmpty(orgIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("orgIds", orgIds);
        // The filter is on create_time, not update_time. An org with no rows in the range gets no
        // map entry, rather than an entry of 0.
        getNamedJdbcTemplate().query("select org_id, sum(send) as total from tts.org_course_sms where org_id in (:orgIds)"
                + " and create_time between :beginTime and :endTime group by org_id", params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // getInt reads a SQL NULL sum as 0.
                        result.put(rs.getLong("org_id"), rs.getInt("total"));
                    }
                });
        return result;
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own entries without
     * affecting one another.
     */
    private static Map<String, Object> key(Long orgId, Long courseId, Integer userRole) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("courseId", courseId);
        params.put("userRole", userRole);
        return params;
    }
}
