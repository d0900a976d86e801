/*
 * Reads and updates lesson sign rows in tts.org_lesson_sign for OrgLessonSignDao through Spring's
 * NamedParameterJdbcTemplate. Queries come in two forms: hand-written SQL with named parameters,
 * which often joins org_student_lesson or org_class_lesson, and SingleSqlBuilder conditions on
 * OrgLessonSign property names, run through the inherited queryList, uniqueResult or
 * queryForObject helpers. Aggregate queries fill a final local map from inside a
 * RowCallbackHandler, RowMapper or ResultSetExtractor callback. Methods that take large id
 * collections hand them to ListBatchQueryTemplate or MapBatchQueryTemplate, and each callback
 * queries only the querySet it is given. The class declares no mutable fields, and each call
 * builds its own parameters and result collections, so methods can be called in any order.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.constant.SignStatus;
import com.ixtavan.tianxiao.constants.UserRoleEnum;
import com.ixtavan.tianxiao.dal.org.dao.OrgLessonSignDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.po.LessonSignAudit;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class OrgLessonSignDaoImpl extends JdbcTemplateDaoSupport<OrgLessonSign> implements OrgLessonSignDao {

    /**
     * Logs the SQL and parameters of the batch updates and hand-written count queries at debug
     * level, and per-day counts and status listings at info level.
     */
    private static final Logger log = LoggerFactory.getLogger(OrgLessonSignDaoImpl.class);

    /**
     * Passes OrgLessonSign.class to the superclass, which the inherited createSqlBuilder,
     * queryList, uniqueResult and queryForObject helpers used throughout this class work with.
     */
    public OrgLessonSignDaoImpl() {
        super(OrgLessonSign.class);
    }

    @Override
    public List<OrgLessonSign> getSignByOrgId(Long orgId) {
        return null;
    }

    /**
     * Lists every lesson of one course that the student is enrolled in, with the student's sign
     * status for each lesson, ordered by the lesson number. Lessons that have no sign row still
     * appear, with a null status, because the sign table is left-joined.
     */
    @Override
    public List<OrgLessonSign> getStudentLessonSign(Long orgId, Long courseId, Long userId) {
        // The inner join to org_student_lesson keeps only lessons in which this student has a
        // non-deleted enrollment in the org. The left join brings in the sign row for that user
        // with user_role 2. DISTINCT folds duplicate rows that the joins can produce. index is
        // back-quoted because it is a reserved word in MySQL, and it is aliased so
        // BeanPropertyRowMapper can fill the index property alongside lessonId, orgId and status.
        String sql = "select distinct ocl.id as lesson_id, ocl.org_id, ocl.number as `index`, ols.status from tts.org_class_lesson ocl "
                + "join tts.org_student_lesson osl ON (osl.lesson_id = ocl.id and osl.org_id = :orgId) "
                + "left join tts.org_lesson_sign ols ON (ocl.id = ols.lesson_id and ols.user_id = :userId and user_role = 2) "
                + "where ocl.org_id = :orgId and ocl.course_id = :courseId and osl.student_id = :userId and osl.del_status=0 order by ocl.number asc";
        // :orgId and :userId each appear twice in the SQL, but one map entry per name serves every
        // occurrence.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("courseId", courseId);
        paramMap.put("userId", userId);
        return getNamedJdbcTemplate()
                .query(sql, paramMap, new BeanPropertyRowMapper<OrgLessonSign>(OrgLessonSign.class));

    }

    /**
     * Counts, for each lesson, the student sign rows whose status is exactly the SIGNED code,
     * counting only students whose enrollment in that lesson is not deleted.
     */
    @Override
    public Map<Long, Integer> querySignedLessonStudentCountMap(final Long orgId, Collection<Long> lessonIds) {
        // Preconditions.checkArgument throws IllegalArgumentException with this message when orgId
        // is null or not positive, before any SQL is built.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        // An empty collection cannot form a valid IN list, so the query returns early with an
        // immutable empty map.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }
        Map<String, Object> params = Maps.newHashMap();
        StringBuilder sb = new StringBuilder(
                "SELECT count(sign.user_id) AS numOfUser,sign.lesson_id AS lessonId ");
        // The join is written as LEFT JOIN, but the WHERE clause tests lesson.org_id and
        // lesson.del_status. As a result, sign rows with no matching enrollment row are dropped,
        // just as an inner join would drop them.
        sb.append("FROM tts.org_lesson_sign sign LEFT JOIN tts.org_student_lesson lesson ");
        sb.append("ON sign.lesson_id=lesson.lesson_id AND sign.user_id=lesson.student_id ");
        sb.append("WHERE sign.org_id=:orgId AND lesson.org_id=:orgId ");
        params.put("orgId", orgId);
        sb.append("AND sign.lesson_id IN (:lessonIds) ");
        params.put("lessonIds", lessonIds);
        sb.append("AND sign.user_role=:userRole ");
        params.put("userRole", UserRoleEnum.STUDENT.getCode());
        sb.append("AND sign.status=:status ");
        params.put("status", SignStatus.SIGNED.getCode());
        sb.append("AND lesson.del_status=:delStatus ");
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        // Grouping gives one row per lesson, and lessons with no counted rows are absent from the
        // map rather than mapped to 0. For example, if lesson 10 has three signed student rows and
        // one of those students' enrollments is deleted, the map holds 10 → 2.
        sb.append("GROUP BY sign.lesson_id ");

        final Map<Long, Integer> result = Maps.newHashMap();

        // The handler runs once per result row and writes into the final local map, which the
        // anonymous class can capture because it is final.
        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getLong("lessonId"), rs.getInt("numOfUser"));
            }
        });

        return result;
    }

    /**
     * Same query as querySignedLessonStudentCountMap, except that the status test is a
     * greater-than comparison against the UNSIGN code. Every status whose code is above UNSIGN's
     * is counted, not only SIGNED.
     */
    @Override
    public Map<Long, Integer> querySignLessonStudentCountMap(final Long orgId, Collection<Long> lessonIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }
        Map<String, Object> params = Maps.newHashMap();
        StringBuilder sb = new StringBuilder(
                "SELECT count(sign.user_id) AS numOfUser,sign.lesson_id AS lessonId ");
        sb.append("FROM tts.org_lesson_sign sign LEFT JOIN tts.org_student_lesson lesson ");
        sb.append("ON sign.lesson_id=lesson.lesson_id AND sign.user_id=lesson.student_id ");
        sb.append("WHERE sign.org_id=:orgId AND lesson.org_id=:orgId ");
        params.put("orgId", orgId);
        sb.append("AND sign.lesson_id IN (:lessonIds) ");
        params.put("lessonIds", lessonIds);
        sb.append("AND sign.user_role=:userRole ");
        params.put("userRole", UserRoleEnum.STUDENT.getCode());
        sb.append("AND sign.status>:status ");
        params.put("status", SignStatus.UNSIGN.getCode());
        sb.append("AND lesson.del_status=:delStatus ");
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        sb.append("GROUP BY sign.lesson_id ");

        final Map<Long, Integer> result = Maps.newHashMap();

        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getLong("lessonId"), rs.getInt("numOfUser"));
            }
        });

        return result;
    }

    /**
     * Batch form of the student sign lookup for many lessons, with optional org and course
     * filters. An empty lessonIds returns a new mutable list without querying.
     */
    @Override
    public List<OrgLessonSign> getStudentLessonSign(final Long orgId, final Long courseId,
            Collection<Long> lessonIds,
            final String... queryProps) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<OrgLessonSign>> batch = new ListBatchQueryTemplate<Long, OrgLessonSign>();
        // The template passes subsets of lessonIds to doQuery as querySet and returns their
        // combined lists. The callback therefore builds its IN condition from querySet, not from
        // the whole input collection.
        return batch.batchQuery(lessonIds, new BatchQueryCallback<Long, List<OrgLessonSign>>() {
            @Override
            public List<OrgLessonSign> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(queryProps);
                // A null orgId or courseId drops that condition entirely, so with both null the
                // only filters are the lesson ids and the student role.
                if (orgId != null) {
                    builder.eq("orgId", orgId);
                }
                if (courseId != null) {
                    builder.eq("courseId", courseId);
                }
                builder.in("lessonId", querySet);
                // The builder queries take the student role from UserRole.getRole(), while the
                // hand-written count queries in this class take it from UserRoleEnum.getCode().
                builder.eq("userRole", UserRole.STUDENT.getRole());
                return queryList(builder);
            }
        });
    }

    /**
     * Student sign rows of one lesson in one org. Unlike the batch overload, every condition is
     * added unconditionally, whatever the argument values are.
     */
    @Override
    public List<OrgLessonSign> getStudentLessonSign(Long orgId, Long lessonId, final String... queryProps) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(queryProps);
        builder.eq("lessonId", lessonId);
        builder.eq("orgId", orgId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryList(builder);
    }

    /**
     * Like the single-lesson lookup, with an extra exact match on status. status is a primitive
     * int, so the status filter can never be left out.
     */
    @Override
    public List<OrgLessonSign> getStudentLessonByStatus(Long orgId, Long lessonId, int status,
            final String... queryProps) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(queryProps);
        builder.eq("lessonId", lessonId);
        builder.eq("orgId", orgId);
        builder.eq("status", status);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryList(builder);
    }

    /**
     * General filtered lookup in which every null argument drops its condition. withUnsign=false
     * adds a not-equal test on the UNSIGN code, which applies on top of any explicit status
     * filter.
     */
    @Override
    public List<OrgLessonSign> getLessonSignList(Long orgId, Long courseId, Long lessonId, Long userId,
            Integer userRole, Integer status, boolean withUnsign, Date beginTime, Date endTime,
            String... props) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(props);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        if (courseId != null) {
            builder.eq("courseId", courseId);
        }
        if (lessonId != null) {
            builder.eq("lessonId", lessonId);
        }
        if (userId != null) {
            builder.eq("userId", userId);
        }
        if (userRole != null) {
            builder.eq("userRole", userRole);
        }
        if (status != null) {
            builder.eq("status", status);
        }
        // Both time bounds are inclusive (ge/le), and each applies on its own, so passing only
        // beginTime gives an open-ended range.
        if (beginTime != null) {
            builder.ge("createTime", beginTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        // When withUnsign is false and status equals the UNSIGN code, the two conditions
        // contradict each other and no rows match.
        if (!withUnsign) {
            builder.ne("status", SignStatus.UNSIGN.getCode());
        }
        return queryList(builder);
    }

    /**
     * Sign rows of many users for one course and role, optionally limited to one status, fetched
     * in batches over userIds.
     */
    @Override
    public List<OrgLessonSign> getUserLessonSignList(final Long orgId, Collection<Long> userIds,
            final Long courseId, final Integer userRole, final Integer status, final String... props) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        BatchQueryTemplate<Long, List<OrgLessonSign>> batchQueryTemplate =
                new ListBatchQueryTemplate<Long, OrgLessonSign>();
        return batchQueryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, List<OrgLessonSign>>() {
            @Override
            public List<OrgLessonSign> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
                // Calling without props passes an empty array, not null, so select still runs in
                // that case. null arrives here only if a caller passes null explicitly.
                if (props != null) {// 如果有需要返回字段
                    builder.select(props);
                }
                builder.in("userId", querySet);
                if (status != null) {
                    builder.eq("status", status);
                }
                builder.eq("orgId", orgId);
                builder.eq("courseId", courseId);
                builder.eq("userRole", userRole);
                // Each doQuery call orders only its own querySet by createTime ascending.
                builder.asc("createTime");
                return queryList(builder);
            }
        });
    }

    /**
     * Rows matching both the lesson and user id sets for one org, course and role. If either
     * collection is empty, the method returns an immutable empty list without querying, and source
     * is the only optional filter.
     */
    @Override
    public List<OrgLessonSign> getUserLessonSignList(Long orgId, Long courseId, Collection<Long> lessonIds,
            Collection<Long> userIds, Integer userRole, Integer source) {
        if (CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.eq("userRole", userRole);
        builder.in("lessonId", lessonIds);
        builder.in("userId", userIds);
        if (source != null) {
            builder.eq("source", source);
        }
        return queryList(builder);
    }

    /**
     * Counts SIGNED rows across the given lessons for one role, keyed by userId, not by lesson.
     * For example, if user 5 signed both lessons 1 and 2, the map holds 5 → 2.
     */
    @Override
    public Map<Long, Integer> getOrgLessonSignCount(Collection<Long> lessonIds, final Integer userRole) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }

        MapBatchQueryTemplate<Long, Integer> batchQueryTemplate = new MapBatchQueryTemplate<Long, Integer>();
        return batchQueryTemplate.batchQuery(lessonIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> doQuery(Collection<Long> lessonIds) {
                // Selects userId and adds count(id) under the alias signCount. These are the two
                // names the handler reads back, so they must stay in step with the names used
                // there.
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder("userId");
                builder.count("id", "signCount");
                builder.in("lessonId", lessonIds);
                builder.eq("status", SignStatus.SIGNED.getCode());
                builder.eq("userRole", userRole);
                builder.group("userId");
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                        new RowCallbackHandler() {

                            @Override
                            public void processRow(ResultSet rs) throws SQLException {
                                result.put(rs.getLong("userId"), rs.getInt("signCount"));
                            }
                        });
                return result;
            }
        });
    }

    /**
     * Sets status, cascade_Id and source on the sign rows of the given users in one lesson, and
     * resets teacher_id to 0. Rows are matched by org, lesson and user id, and the row count
     * returned by update is not used.
     */
    @Override
    public void orgLessonSignBatchEdit(Long orgId, final Long lessonId, Collection<Long> userIds,
            final Integer status,
            @NonNull Long cascadeId, @NonNull final Integer source) {
        // Lombok's @NonNull inserts null checks for cascadeId and source at the top of the method,
        // so those throw NullPointerException before these argument checks run. lessonId must be
        // positive and status must be zero or more.
        Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
        Preconditions.checkArgument(status != null && status >= 0, "status is illegal");
        // An empty userIds is a silent no-op rather than an error, which also keeps the IN list
        // from being empty.
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        String sql = "update tts.org_lesson_sign set status = :status, cascade_Id=:cascadeId, source=:source, teacher_id=:teacherId where org_id = :orgId AND lesson_id = :lessonId  AND  user_id in (:userId)";

        Map<String, Object> params = new HashMap<>();
        // orgId is not validated. A null orgId binds as SQL NULL, and org_id = NULL matches no
        // row, so the update then changes nothing.
        params.put("orgId", orgId);
        params.put("status", status);
        params.put("userId", userIds);
        params.put("lessonId", lessonId);
        params.put("cascadeId", cascadeId);
        params.put("teacherId", 0);
        params.put("source", source);
        log.debug("batch sign sql:{},params:{}", sql, params);
        getNamedJdbcTemplate().update(sql, params);
    }

    /**
     * Multi-lesson form of the batch edit. An empty lessonIds is rejected with
     * IllegalArgumentException, while an empty userIds returns without updating anything.
     */
    @Override
    public void orgLessonSignBatchEdit(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds,
            final Integer status,
            @NonNull Long cascadeId, @NonNull final Integer source) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(lessonIds), "lessonIds is empty");
        Preconditions.checkArgument(status != null && status >= 0, "status is illegal");
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        String sql = "update tts.org_lesson_sign set status = :status, cascade_Id=:cascadeId, source=:source, teacher_id=:teacherId where org_id = :orgId AND lesson_id in (:lessonIds)  AND  user_id in (:userId) ";

        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("status", status);
        params.put("userId", userIds);
        params.put("lessonIds", lessonIds);
        params.put("cascadeId", cascadeId);
        params.put("teacherId", 0);
        params.put("source", source);
        log.debug("batch sign sql:{},params:{}", sql, params);
        getNamedJdbcTemplate().update(sql, params);
    }

    /**
     * A user's sign rows for the given lessons in one role. orgId, userId and userRole must all be
     * positive, and an empty lessonIds returns a new mutable list.
     */
    @Override
    public List<OrgLessonSign> getStudentSign(Long orgId, Long userId, Integer userRole, Collection<Long> lessonIds,
            String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(userId != null && userId > 0, "userId is illegal");
        Preconditions.checkArgument(userRole != null && userRole > 0, "userRole is illegal");
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(queryProps);
        builder.in("lessonId", lessonIds);
        builder.eq("userRole", userRole);
        builder.eq("userId", userId);
        builder.eq("orgId", orgId);
        return queryList(builder);
    }

    /**
     * Counts, per org, the distinct SIGNED row ids for the given role, with orgIds queried in
     * batches. Orgs with no such rows are absent from the returned map.
     */
    @Override
    public Map<Long, Integer> getOrgSignCount(Collection<Long> orgIds, Long userId, final Integer userRole) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return Collections.emptyMap();
        }
        MapBatchQueryTemplate<Long, Integer> batchQueryTemplate = new MapBatchQueryTemplate<Long, Integer>();
        return batchQueryTemplate.batchQuery(orgIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> doQuery(Collection<Long> orgIds) {
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
                // distinctCount over id produces the signCount alias that the handler reads.
                // Grouping by orgId gives one row per org, and the handler reads that row back
                // under the orgId column name.
                builder.distinctCount("id", "signCount");
                builder.in("orgId", orgIds);
                builder.eq("status", SignStatus.SIGNED.getCode());
                builder.eq("userRole", userRole);
                builder.group("orgId");
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                        new RowCallbackHandler() {

                            @Override
                            public void processRow(ResultSet rs) throws SQLException {
                                result.put(rs.getLong("orgId"), rs.getInt("signCount"));
                            }
                        });
                return result;
            }
        });
    }

    /**
     * Counts, per course, the distinct SIGNED row ids of one user in one role, with courseIds
     * queried in batches. userId is captured by the anonymous class, which Java allows because the
     * parameter is effectively final.
     */
    @Override
    public Map<Long, Integer> getOrgCourseSignCount(Collection<Long> courseIds, Long userId,
            final Integer userRole) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyMap();
        }
        MapBatchQueryTemplate<Long, Integer> batchQueryTemplate = new MapBatchQueryTemplate<Long, Integer>();
        return batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> doQuery(Collection<Long> courseIds) {
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
                builder.distinctCount("id", "signCount");
                builder.in("courseId", courseIds);
                builder.eq("status", SignStatus.SIGNED.getCode());
                builder.eq("userRole", userRole);
                builder.eq("userId", userId);
                builder.group("courseId");
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                        new RowCallbackHandler() {

                            @Override
                            public void processRow(ResultSet rs) throws SQLException {
                                result.put(rs.getLong("courseId"), rs.getInt("signCount"));
                            }
                        });
                return result;
            }
        });
    }

    /**
     * Counts SIGNED student rows per user within one course and org, with userIds queried in
     * batches. For example, a student with four signed lessons in the course maps to 4.
     */
    @Override
    public Map<Long, Integer> getOrgCourseStudentSignCount(final Long orgId, Collection<Long> userIds,
            final Long courseId) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }
        MapBatchQueryTemplate<Long, Integer> batchQueryTemplate = new MapBatchQueryTemplate<Long, Integer>();
        return batchQueryTemplate.batchQuery(userIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> doQuery(Collection<Long> userIds) {
                SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
                builder.count("id", "signCount");
                builder.eq("orgId", orgId);
                builder.in("userId", userIds);
                builder.eq("status", SignStatus.SIGNED.getCode());
                builder.eq("userRole", UserRole.STUDENT.getRole());
                builder.eq("courseId", courseId);
                builder.group("userId");
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                        new RowCallbackHandler() {
                            @Override
                            public void processRow(ResultSet rs) throws SQLException {
                                result.put(rs.getLong("userId"), rs.getInt("signCount"));
                            }
                        });
                return result;
            }
        });

    }

    /**
     * Fetches the single sign row of one user in one lesson and role through uniqueResult.
     * courseId is optional, and the other four arguments are always matched.
     */
    @Override
    public OrgLessonSign getStudentLessonSign(Long orgId, Long courseId, Long lessonId, Long userId,
            Integer userRole) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (courseId != null) {
            builder.eq("courseId", courseId);
        }
        builder.eq("userRole", userRole);
        builder.eq("lessonId", lessonId);
        builder.eq("userId", userId);

        return uniqueResult(builder);
    }

    /**
     * Returns whole student sign rows, not only ids. An empty or null userIds means no user
     * filter, so every student row of the org matches, unlike methods here that return empty on an
     * empty collection. lessonId and sign are optional.
     */
    @Override
    public List<OrgLessonSign> getLessonStudentIds(Long orgId, Long lessonId, Collection<Long> userIds, Integer sign,
            String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");

        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        if (lessonId != null) {
            builder.eq("lessonId", lessonId);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        if (sign != null) {
            builder.eq("status", sign);
        }
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryList(builder);
    }

    /**
     * True when the student has a row in the lesson whose status is above the UNSIGN code. Only
     * the id column is selected, and the answer depends on whether queryForObject yields a
     * non-null id.
     */
    @Override
    public boolean isStudentSignInLesson(Long orgId, Long lessonId, Long userId) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        Preconditions.checkArgument(userId != null && userId > 0, "userId is illegal");
        Preconditions.checkArgument(lessonId != null && lessonId > 0, "lessonId is illegal");
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder("id");
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.eq("userId", userId);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        builder.gt("status", SignStatus.UNSIGN.getCode());
        Long id = queryForObject(builder, Long.class);
        if (id == null) {
            return false;
        }
        return true;
    }

    /**
     * Counts signed rows per course, over lessons of the org that started before the current time.
     * Courses without such rows are absent from the map.
     */
    @Override
    public Map<Long, Integer> getCourseSignCountMap(Long orgId, Collection<Long> courseIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if (CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyMap();
        }

        // 只返回已签到的。
        String sql =
                "select ocl.course_id as courseId,count(ols.id) as cnt from tts.org_lesson_sign ols "
                        + "right join tts.org_class_lesson ocl on ocl.id = ols.lesson_id where"
                        + " ocl.start_time < :now and ocl.org_id = :orgId and ocl.course_id in (:courseIds) and ols.status = 1 "
                        + "group by ocl.course_id order by field(courseId,:courseIds)";

        final Map<Long, Integer> resultMap = Maps.newHashMap();
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("courseIds", courseIds);
        // :now is the time of this call, so the same arguments can count more lessons on a later
        // call.
        paramMap.put("now", new Date());
        log.debug("sql = {},param = {}", sql, paramMap);
        getNamedJdbcTemplate().query(sql, paramMap, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                resultMap.put(rs.getLong("courseId"), rs.getInt("cnt"));
            }
        });
        return resultMap;
    }

    /**
     * Counts every student-role sign row (user_role 2) per user in the org, whatever its status.
     * Users with no rows are absent from the map.
     */
    @Override
    public Map<Long, Integer> getStudentSignCountMap(Long orgId, Collection<Long> userIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");

        if (CollectionUtils.isEmpty(userIds)) {

            return Collections.emptyMap();
        }
        String sql =
                "select ols.user_id as userId, count(ols.id) as cnt from tts.org_lesson_sign ols"
                        + " where  ols.org_id = :orgId and "
                        + "ols.user_id in(:userIds) and ols.user_role = 2 group by ols.user_id order by field(userId,:userIds)";

        final Map<Long, Integer> resultMap = Maps.newHashMap();
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("userIds", userIds);
        log.debug("sql = {},param = {}", sql, paramMap);
        getNamedJdbcTemplate().query(sql, paramMap, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                resultMap.put(rs.getLong("userId"), rs.getInt("cnt"));
            }
        });
        return resultMap;
    }

    /**
     * Builds one LessonSignAudit per lesson, holding that lesson's counts of rows with status 1, 2
     * and 3 under the signCount, leaveCount and absentCount aliases.
     */
    @Override
    public Map<Long, LessonSignAudit> queryLessonSignAudit(Long orgId, Collection<Long> lessonIds) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("lessonId", lessonIds);

        StringBuilder sb = new StringBuilder();
        // COUNT skips NULLs, so each CASE that yields NULL for other statuses counts only its own
        // status. For example, statuses 1, 1, 3 give signCount 2, leaveCount 0 and absentCount 1.
        sb.append("select s.lesson_id id, count(case when s.status = 1 then 1 else null end) signCount, ")
                .append("count(case when s.status=2 then 1 else null end) leaveCount, ")
                .append("count(case when s.status =3 then 1 else null end) absentCount ")
                .append("from tts.org_lesson_sign s ").append("where s.org_id =:orgId ")
                .append("and s.lesson_id in(:lessonId) group by s.lesson_id");

        // Keyed by lesson id. Lessons with no sign rows in the org get no entry.
        final Map<Long, LessonSignAudit> map = Maps.newHashMap();

        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                LessonSignAudit lesson = new LessonSignAudit();
                lesson.setLessonId(rs.getLong("id"));
                lesson.setSignCount(rs.getInt("signCount"));
                lesson.setLeaveCount(rs.getInt("leaveCount"));
                lesson.setAbsentCount(rs.getInt("absentCount"));
                map.put(lesson.getLessonId(), lesson);
            }
        });

        return map;
    }

    /**
     * Number of distinct lessons that have any sign row, per org in the given list.
     */
    @Override
    public Map<Long, Integer> getOrgSignLessonTotal(Date startTime, Date endTime,
            List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql =
                "select org_id, count(distinct(lesson_id)) count from tts.org_lesson_sign " + "where org_id in (:orgIds)";
        // The time window is applied only when both bounds are present. If either bound is null,
        // the whole history is counted, and BETWEEN includes both ends.
        if (startTime != null && endTime != null) {
            sql += " and create_time between :startTime and :endTime";
            param.put("endTime", endTime);
            param.put("startTime", startTime);
        }
        sql += " group by org_id";
        // The ResultSetExtractor walks the whole result itself with rs.next() and returns its map
        // directly as the query result.
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<>();
                while (rs.next()) {
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    map.put(orgId, count);
                }
                return map;
            }
        });
    }

    /**
     * Counts sign rows, not distinct students, per org, for user_role 2 and status 1, 2 or 3. A
     * student with three such rows adds 3 to the org's total.
     */
    @Override
    public Map<Long, Integer> getOrgSignStudentTotal(Date startTime, Date endTime,
            List<Long> TianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        String sql =
                "select org_id, count(id) count from tts.org_lesson_sign "
                        + "where user_role = 2 and status in (1,2,3) and org_id in (:orgIds)";
        if (startTime != null && endTime != null) {
            sql += " AND create_time between :startTime and :endTime";
            param.put("endTime", endTime);
            param.put("startTime", startTime);
        }
        sql += " group by org_id";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<>();
                while (rs.next()) {
                    Long orgId = rs.getLong("org_id");
                    Integer count = rs.getInt("count");
                    map.put(orgId, count);
                }
                return map;
            }
        });
    }

    /**
     * All student-role sign rows of the given orgs, with no time or status filter.
     */
    @Override
    public List<OrgLessonSign> getOrgClassLesson(List<Long> TianxiaoOrgIds) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("userRole", UserRole.STUDENT.getRole());
        builder.in("orgId", TianxiaoOrgIds);
        return queryList(builder);
    }

    /**
     * Counts status-1 rows of one role per calendar day within inclusive start and end bounds.
     */
    @Override
    public Map<String, Integer> getOrgSignMap(Date startTime, Date endTime, List<Long> TianxiaoOrgIds,
            Integer userRole) {
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        param.put("userRole", userRole);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // DATE_FORMAT with %y-%m-%d formats the key as a two-digit year, month and day joined by
        // hyphens, so the map keys are strings rather than Date values.
        String sql =
                "SELECT count(id) count, DATE_FORMAT(create_time,'%y-%m-%d') 'createTime' "
                        + "FROM tts.org_lesson_sign "
                        + "where user_role = :userRole and status = 1 and org_id in (:orgIds) and create_time>=:startTime and create_time<=:endTime";
        // Grouping on year, month and day gives one row per calendar day. Each createTime string
        // is therefore unique within the result, and no map entry is overwritten.
        sql += " group by YEAR(create_time),MONTH(create_time),DAY(create_time)";
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<String, Integer>>() {

            @Override
            public Map<String, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, Integer> map = new HashMap<>();
                while (rs.next()) {
                    String date = rs.getString("createTime");
                    Integer count = rs.getInt("count");
                    // Logs every returned day and count at info level.
                    log.info("createTime===========" + rs.getString("createTime") + "count==========" + count);
                    map.put(date, count);
                }
                return map;
            }
        });
    }

    // 根据日期设置lesson_id
    @Override
    public Map<String, List<Long>> getOrgSignLessonIdsMap(Date startTime, Date endTime,
            List<Long> TianxiaoOrgIds) {
        // Groups the ids of lessons with status-1 rows by the day of their create_time, using the
        // same two-digit-year string key as getOrgSignMap.
        Map<String, Object> param = new HashMap<>();
        param.put("orgIds", TianxiaoOrgIds);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        String sql =
                "SELECT lesson_id, DATE_FORMAT(create_time,'%y-%m-%d') 'createTime' " + "FROM tts.org_lesson_sign "
                        + "where  status = 1 and org_id in (:orgIds) and create_time>=:startTime and create_time<=:endTime";
        // One row per lesson per month and day. A lesson signed on two different days appears in
        // both days' lists.
        sql += " group by lesson_id, MONTH(create_time),DAY(create_time)";
        return getNamedJdbcTemplate()
                .query(sql, param, new ResultSetExtractor<Map<String, List<Long>>>() {
                    @Override
                    public Map<String, List<Long>> extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        Map<String, List<Long>> map = new HashMap<>();
                        while (rs.next()) {
                            String createTime = rs.getString("createTime");
                            Long lessonId = rs.getLong("lesson_id");
                            List<Long> lessonIds = map.get(createTime);
                            // Creates and registers the day's list the first time its key appears.
                            // Later rows with the same key append to that list.
                            if (GenericsUtils.isNullOrEmpty(lessonIds)) {
                                lessonIds = new ArrayList<>();
                                map.put(createTime, lessonIds);
                            }
                            lessonIds.add(lessonId);
                        }
                        return map;
                    }
                });
    }

    /**
     * Student-role sign rows of one org for the given courses. An empty courseIds returns a new
     * mutable list.
     */
    @Override
    public List<OrgLessonSign> getCourseLessonSignIn(Long orgId, List<Long> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("courseId", courseIds);
        builder.eq("userRole", UserRole.STUDENT.getRole());
        return queryList(builder);
    }

    /**
     * For each user, the status of every student sign row in the course, in result order, with
     * userIds queried in batches. For example, a user whose rows have statuses 1, 1 and 3 maps to
     * [1, 1, 3].
     */
    @Override
    public Map<Long, List<Integer>> getOrgCourseStudentSignMap(Collection<Long> userIds,
            final Long courseId) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }
        MapBatchQueryTemplate<Long, List<Integer>> batchQueryTemplate =
                new MapBatchQueryTemplate<Long, List<Integer>>();
        return batchQueryTemplate.batchQuery(userIds,
                new BatchQueryCallback<Long, Map<Long, List<Integer>>>() {
                    @Override
                    public Map<Long, List<Integer>> doQuery(Collection<Long> userIds) {
                        // Only userId and status are selected, which are the two columns the
                        // handler reads back.
                        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder("userId", "status");
                        builder.in("userId", userIds);
                        builder.eq("userRole", UserRole.STUDENT.getRole());
                        builder.eq("courseId", courseId);
                        final Map<Long, List<Integer>> result = Maps.newHashMap();
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        Long userId = rs.getLong("userId");
                                        List<Integer> statusList = result.get(userId);
                                        if (statusList == null) {
                                            statusList = Lists.newArrayList();
                                            result.put(userId, statusList);
                                        }
                                        statusList.add(rs.getInt("status"));
                                    }
                                });
                        return result;
                    }
                });
    }

    /**
     * Counts a course's sign rows by loading every matching row and taking the list size.
     * ruleValue chooses the status set: 1 keeps status 1, 3 keeps {1, 2}, 5 keeps {1, 3} and 7
     * keeps {1, 2, 3}. Any other value adds no status filter, and no role filter is applied.
     */
    @Override
    public int getVipLessonSignCount(Long orgId, Long courseId, int ruleValue) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        if (ruleValue == 1) {
            builder.eq("status", 1);
        }
        if (ruleValue == 3) {
            Set<Integer> set = new HashSet<>();
            set.add(1);
            set.add(2);
            builder.in("status", set);
        }
        // For example, ruleValue 5 builds the set {1, 3}, so rows with status 2 are not counted.
        if (ruleValue == 5) {
            Set<Integer> set = new HashSet<>();
            set.add(1);
            set.add(3);
            builder.in("status", set);
        }
        if (ruleValue == 7) {
            Set<Integer> set = new HashSet<>();
            set.add(1);
            set.add(2);
            set.add(3);
            builder.in("status", set);
        }
        return queryList(builder).size();
    }

    /**
     * orgId is always matched. An empty courseIds or userIds drops that filter instead of
     * returning empty, and status is optional.
     */
    @Override
    public List<OrgLessonSign> getByCourseIdsAndUserIdsAndStatus(Long orgId, Collection<Long> courseIds,
            Collection<Long> userIds,
            Integer status, String... props) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(props);

        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(userIds)) {
            builder.in("userId", userIds);
        }
        if (null != status) {
            builder.eq("status", status);
        }
        return queryList(builder);
    }

    @Override
    public List<OrgLessonSign> getByOrgIdCourseIdLessonIdsStudentIds(@NonNull Long orgId, Long courseId,
            Collection<Long> lessonIds, Collection<Long> userIds, String... props) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(props);

        if (null != orgId)
            builder.eq("orgId", orgId);
        if (null != courseId)
            builder.eq("courseId", courseId);
        if (CollectionUtils.isNotEmpty(lessonIds))
            builder.in("lessonId", lessonIds);
        if (CollectionUtils.isNotEmpty(userIds))
            builder.in("userId", userIds);

        return queryList(builder);
    }

    /**
     * Matches only on lesson id, across every org, role and status.
     */
    @Override
    public List<OrgLessonSign> getByStudentLessonIds(Collection<Long> stuLessonIds, String... props) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(props);

        builder.in("lessonId", stuLessonIds);

        return queryList(builder);
    }

    /**
     * Maps lesson id to status for one user's rows in the org, across all roles. If several rows
     * share a lesson id, the last row read wins.
     */
    @Override
    public Map<Long, Integer> mapKeyLessonIdValueStatus(Long orgId, Long userId) {
        final Map<Long, Integer> result = new HashMap<>();

        String sql = "select lesson_id,status from tts.org_lesson_sign where org_id=:orgId AND user_id=:userId";
        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("userId", userId);

        // The RowMapper is used only for its side effect of filling result. The list of 1s that
        // query returns is discarded.
        template.query(sql, params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.put(rs.getLong("lesson_id"), rs.getInt("status"));
                return 1;
            }
        });

        return result;
    }

    /**
     * Counts sign rows per status for the given lessons, keeping only rows whose matching
     * enrollment is not deleted. The rows can optionally be limited to one student.
     */
    @Override
    public Map<Integer, Integer> mapKeyStatusValueCount(Collection<Long> lessonIds, Long userId) {
        final Map<Integer, Integer> result = new HashMap<>();

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT t1.status,count(*) AS num FROM tts.org_student_lesson t2 INNER JOIN tts.org_lesson_sign t1 ")
                .append("ON t1.lesson_id=t2.lesson_id AND t1.user_id=t2.student_id ");
        sql.append(" WHERE t2.del_status=0 AND t1.lesson_id IN (:lessonIds) ");

        // When userId is null, the condition is not appended. The map still holds a userId entry,
        // which named-parameter binding ignores when the SQL has no :userId.
        if (userId != null)
            sql.append(" AND t2.student_id=:userId ");

        sql.append(" GROUP BY t1.status");

        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        params.put("userId", userId);

        template.query(sql.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.put(rs.getInt("status"), rs.getInt("num"));
                return 1;
            }
        });

        return result;
    }

    /**
     * Number of sign rows per lesson whose user has a non-deleted enrollment in that lesson.
     * Lessons with none are absent from the map.
     */
    @Override
    public Map<Long, Integer> mapKeyLessonIdValueCount(Collection<Long> lessonIds) {
        final Map<Long, Integer> result = new HashMap<>();

        StringBuilder builder = new StringBuilder();

        builder.append("SELECT t1.lesson_id,count(*) AS num FROM tts.org_student_lesson t2 INNER JOIN tts.org_lesson_sign t1 ")
                .append("ON t1.lesson_id=t2.lesson_id AND t1.user_id=t2.student_id");
        builder.append(" WHERE t2.del_status=0 AND t1.lesson_id IN (:lessonIds) ");

        builder.append(" GROUP BY t1.lesson_id");

        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);

        template.query(builder.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                result.put(rs.getLong("lesson_id"), rs.getInt("num"));
                return 1;
            }
        });

        return result;
    }

    /**
     * Nests the status counts as course id → student id → status → count, built from the
     * non-deleted enrollments of the given lessons.
     */
    @Override
    public Map<Long, Map<Long, Map<Integer, Integer>>> mapStudentSignStatus(Collection<Long> lessonIds) {
        final Map<Long, Map<Long, Map<Integer, Integer>>> result = new HashMap<>();// course specific

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT t2.course_id, t2.student_id, t1.status,count(*) AS num FROM tts.org_student_lesson t2 INNER JOIN tts.org_lesson_sign t1 ")
                .append("ON t1.lesson_id=t2.lesson_id AND t1.user_id=t2.student_id ");
        sql.append(" WHERE t2.del_status=0 AND t1.lesson_id IN (:lessonIds) ");

        sql.append(" GROUP BY t2.course_id, t2.student_id, t1.status");

        NamedParameterJdbcTemplate template = getNamedJdbcTemplate();
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);

        template.query(sql.toString(), params, new RowMapper<Integer>() {
            @Override
            public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
                // For example, the rows (course 5, student 9, status 1, num 3) and (5, 9, 3, 1)
                // build {5: {9: {1: 3, 3: 1}}}.
                Long courseId = rs.getLong("course_id");
                Long stuUserId = rs.getLong("student_id");
                Integer status = rs.getInt("status");
                Integer num = rs.getInt("num");

                // Inner maps are created the first time a course or student appears. The GROUP BY
                // makes each course, student and status triple unique, so the final put never
                // overwrites an earlier count.
                Map<Long, Map<Integer, Integer>> stuSignStatusMap = result.get(courseId);
                if (stuSignStatusMap == null) {
                    stuSignStatusMap = new HashMap<>();
                    result.put(courseId, stuSignStatusMap);
                }

                Map<Integer, Integer> signStatusMap = stuSignStatusMap.get(stuUserId);
                if (signStatusMap == null) {
                    signStatusMap = new HashMap<>();
                    stuSignStatusMap.put(stuUserId, signStatusMap);
                }
                signStatusMap.put(status, num);
                return 1;
            }
        });

        return result;
    }

    /**
     * One page of sign rows with no org or role filter, limited to an updateTime range only when
     * startTime is given.
     */
    @Override
    public List<OrgLessonSign> listByPage(Date startTime, Date endTime, PageDto pageDto) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        // Both bounds are added only when startTime is non-null. endTime is not checked
        // separately.
        if (startTime != null) {
            builder.ge("updateTime", startTime);
            builder.le("updateTime", endTime);
        }
        builder.setPage(pageDto);
        return queryList(builder);
    }

    /**
     * One user's SIGNED rows in a course updated at or after time, across all roles.
     */
    @Override
    public List<OrgLessonSign> listByUserClass(Long orgId, Long userId, Long courseId, Date time) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.eq("userId", userId);
        builder.eq("status", SignStatus.SIGNED.getCode());
        builder.ge("updateTime", time);

        return queryList(builder);
    }

    /**
     * One page of an org's rows whose status is in the given collection, optionally limited to an
     * updateTime range that is applied only when startTime is set.
     */
    @Override
    public List<OrgLessonSign> listByStatus(Long orgId, Collection<Integer> status, Date startTime, Date endTime,
            PageDto pageDto) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder();
        if (startTime != null) {
            builder.ge("updateTime", startTime);
            builder.le("updateTime", endTime);
        }
        builder.in("status", status);
        builder.eq("orgId", orgId);
        builder.setPage(pageDto);
        log.info("[SignupCourseLesson] orgId={},status={},startTime={},endTime={},pageDto={}", orgId, status,
                startTime, endTime, pageDto);

        return queryList(builder);

    }

    /**
     * The student's sign rows of the org whose status is one of statuses, newest update first; pageDto
     * may be null (all rows).
     */
    @Override
    public List<OrgLessonSign> listByUserAndStatus(Long orgId, Long userId, Collection<Integer> statuses,
            PageDto pageDto, String... props) {
        SingleSqlBuilder<OrgLessonSign> builder = createSqlBuilder(props);
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        // Only student-role rows match, so a userId whose rows carry another role gets an empty
        // list.
        builder.eq("userRole", UserRole.STUDENT.getRole());
        builder.in("status", statuses);
        builder.desc("updateTime");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

}
