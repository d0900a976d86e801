/*
 * Reads and updates org_student_advisory rows through the project's SingleSqlBuilder. The private
 * period helper adds the half-open createTime window. filter builds on period, adding the optional
 * org, source, status and type conditions and the newest-first order. The two main list queries
 * then add their own conditions to that builder before setting the page and calling queryList. The
 * count helper uses period in the same way for the teacher-course and org-course totals, passing
 * null bounds for all-time totals. The one status update uses hand-written named SQL instead of
 * the builder.
 */
package com.ixtavan.tianxiao.dal.advisory.dao.impl;

import com.ixtavan.tianxiao.dal.advisory.constant.AdvisoryType;
import com.ixtavan.tianxiao.dal.advisory.dao.OrgStudentAdvisoryDao;
import com.ixtavan.tianxiao.dal.advisory.po.OrgStudentAdvisory;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Student advisories; list queries are newest first and each null (or empty) filter is not applied.
 */
@Repository
public class OrgStudentAdvisoryDaoImpl extends JdbcTemplateDaoSupport<OrgStudentAdvisory> implements OrgStudentAdvisoryDao {

    /** advisories on an org's course or class course */
    private static final List<Integer> ORG_COURSE_TYPES = Arrays.asList(AdvisoryType.TRIAL_COURSE.getCode(),
            AdvisoryType.TEL_ADVISORY.getCode(), AdvisoryType.CLASS_COURSE_ADVISORY.getCode());
    /** advisories on a teacher or a teacher's course */
    private static final List<Integer> TEACHER_COURSE_TYPES = Arrays.asList(AdvisoryType.TEACHER.getCode(),
            AdvisoryType.TEACHER_COURSE.getCode());

    /**
     * Passes the entity class, so the inherited builder and query helpers work against
     * OrgStudentAdvisory's mapping.
     */
    public OrgStudentAdvisoryDaoImpl() {
        super(OrgStudentAdvisory.class);
    }

    /** The advisories created in [startTime, endTime) (a null bound is open). */
    private SingleSqlBuilder<OrgStudentAdvisory> period(Date startTime, Date endTime, String... props) {
        // props, when given, limits the selected properties. getOrgIds and the id query each pass
        // one property, so their results can be read as a single Long column.
        SingleSqlBuilder<OrgStudentAdvisory> builder = createSqlBuilder(props);
        // The start bound is inclusive (ge) and the end bound exclusive (lt), so a row created
        // exactly at endTime falls into the next window and adjacent windows never count it twice.
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.lt("createTime", endTime);
        }
        return builder;
    }

    /**
     * Builds the conditions shared by query and queryUnLogin; callers add their extra conditions
     * to the returned builder before paging.
     */
    private SingleSqlBuilder<OrgStudentAdvisory> filter(Date startTime, Date endTime, Collection<Long> orgIds,
            Integer source, Collection<Integer> status, Collection<Integer> types) {
        SingleSqlBuilder<OrgStudentAdvisory> builder = period(startTime, endTime);
        // An empty collection is skipped just like null, so passing an empty orgIds returns
        // advisories of every org, not none; the same holds for status and types.
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.in("orgId", orgIds);
        }
        if (source != null) {
            builder.eq("source", source);
        }
        if (CollectionUtils.isNotEmpty(status)) {
            builder.in("status", status);
        }
        if (CollectionUtils.isNotEmpty(types)) {
            builder.in("type", types);
        }
        // id breaks ties between rows with the same createTime, so the order, and with it the page
        // boundaries, stays the same from one call to the next.
        builder.desc("createTime", "id");
        return builder;
    }

    @Override
    public List<OrgStudentAdvisory> query(Date startTime, Date endTime, Collection<Long> orgIds, Integer source,
            String mobile, Collection<Integer> status, Collection<Long> agentIds, Collection<Integer> types,
            PageDto pageDto) {
        // Adds an exact mobile match and an agent filter to filter's conditions; a blank mobile
        // such as "  " is ignored, like null.
        SingleSqlBuilder<OrgStudentAdvisory> builder = filter(startTime, endTime, orgIds, source, status, types);
        if (StringUtils.isNotBlank(mobile)) {
            builder.eq("mobile", mobile);
        }
        if (CollectionUtils.isNotEmpty(agentIds)) {
            builder.in("agentId", agentIds);
        }
        // Paging is set last, after every condition and after the ordering that filter added.
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * Advisories of users who were not logged in; keyword matches the student name or the mobile.
     */
    @Override
    public List<OrgStudentAdvisory> queryUnLogin(Date startTime, Date endTime, Collection<Long> orgIds, Integer source,
            String keyword, Collection<Integer> status, String mobile, Collection<Integer> types, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentAdvisory> builder = filter(startTime, endTime, orgIds, source, status, types);
        // Only rows with isLogin 0 qualify, in addition to every condition from filter.
        builder.eq("isLogin", 0);
        if (StringUtils.isNotBlank(keyword)) {
            // MatchMode.ANYWHERE makes both likes substring matches, so the keyword 138 hits any
            // student name or mobile that contains 138 at any position.
            builder.or(Expressions.like("studentName", keyword, MatchMode.ANYWHERE),
                    Expressions.like("mobile", keyword, MatchMode.ANYWHERE));
        }
        // This exact mobile match is added next to the keyword match, so when both are given a row
        // must satisfy both.
        if (StringUtils.isNotBlank(mobile)) {
            builder.eq("mobile", mobile);
        }
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /** Ids of the org's advisories in [startTime, endTime) from the city (any city when blank). */
    @Override
    public List<Long> query(Date startTime, Date endTime, Long orgId, String cityName) {
        // Unlike the optional filters, orgId is added unconditionally, and only the id property is
        // selected so the rows read as Longs.
        SingleSqlBuilder<OrgStudentAdvisory> builder = period(startTime, endTime, "id");
        builder.eq("orgId", orgId);
        if (StringUtils.isNotBlank(cityName)) {
            builder.eq("cityName", cityName);
        }
        // Newest first by id rather than by createTime.
        builder.desc("id");
        return queryForList(builder, Long.class);
    }

    @Override
    public List<OrgStudentAdvisory> query(Collection<Long> ids, PageDto pageDto, String... fields) {
        // Returns early on a null or empty ids collection, so no query runs at all.
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgStudentAdvisory> builder = createSqlBuilder(fields);
        builder.in("id", ids);
        builder.desc("createTime", "id");
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /** The advisory made by the call, or null. */
    @Override
    public OrgStudentAdvisory getByCallId(Long callId) {
        // Several advisories can share a callId. Ordering by id descending with a max size of 1
        // leaves uniqueResult only the newest of them.
        SingleSqlBuilder<OrgStudentAdvisory> builder = createSqlBuilder();
        builder.eq("callId", callId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /** The orgs with an advisory in [startTime, endTime). */
    @Override
    public List<Long> getOrgIds(Date startTime, Date endTime) {
        // Selecting only orgId and grouping by it returns each org once.
        SingleSqlBuilder<OrgStudentAdvisory> builder = period(startTime, endTime, "orgId");
        builder.group("orgId");
        return queryForList(builder, Long.class);
    }

    @Override
    public void updateStatusByCallId(Long callId, int status) {
        // Bypasses the builder with named SQL, so the table and column names are spelled out here
        // and must be kept in step with the entity mapping.
        Map<String, Object> param = new HashMap<>();
        param.put("callId", callId);
        param.put("status", status);
        // update_time takes the application server's clock, not the database's.
        param.put("now", new Date());
        // Every row with the given callId is updated; the affected row count is discarded, so zero
        // matches go unreported.
        getNamedJdbcTemplate().update("UPDATE yunying.org_student_advisory SET status = :status, update_time = :now"
                + " WHERE call_id = :callId", param);
    }

    /**
     * Advisories with id > minId (all when null) created up to endTime (no bound when null), by id, at
     * most limit.
     */
    @Override
    public List<OrgStudentAdvisory> getAdvisoryListByMinId(Long minId, Date endTime, int limit, String... fields) {
        // Keyset paging: feed the largest returned id back as minId. For example, minId 500 with
        // limit 100 returns the next rows with ids above 500, ascending, at most 100 of them.
        SingleSqlBuilder<OrgStudentAdvisory> builder = createSqlBuilder(fields);
        if (minId != null) {
            builder.gt("id", minId);
        }
        if (endTime != null) {
            // endTime is inclusive here (le), unlike the exclusive end bound that period applies.
            builder.le("createTime", endTime);
        }
        builder.asc("id");
        builder.setMaxSize(limit);
        return queryList(builder);
    }

    /**
     * Counts the ids of one org's advisories whose type is in the given list, within period's
     * window; null start and end bounds count all time.
     */
    private int count(Long orgId, List<Integer> types, Date start, Date end) {
        SingleSqlBuilder<OrgStudentAdvisory> builder = period(start, end);
        builder.eq("orgId", orgId);
        // types is applied unconditionally; both callers pass one of the two fixed lists.
        builder.in("type", types);
        builder.count("id");
        Integer count = queryForObject(builder, Integer.class);
        // A null count becomes 0, so callers always get a number.
        return count == null ? 0 : count;
    }

    @Override
    public int getPeroidTeacherCourseAdvisory(Long orgId, Date start, Date end) {
        return count(orgId, TEACHER_COURSE_TYPES, start, end);
    }

    @Override
    public int getTotalTeacherCourseAdvisory(Long orgId) {
        // The total variants reuse count with both bounds null, so period adds no createTime
        // condition.
        return count(orgId, TEACHER_COURSE_TYPES, null, null);
    }

    @Override
    public int getPeroidOrgCourseAdvisory(Long orgId, Date start, Date end) {
        return count(orgId, ORG_COURSE_TYPES, start, end);
    }

    @Override
    public int getTotalOrgCourseAdvisory(Long orgId) {
        return count(orgId, ORG_COURSE_TYPES, null, null);
    }
}
