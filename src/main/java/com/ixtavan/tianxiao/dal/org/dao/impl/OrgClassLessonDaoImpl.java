/*
 * Reads and writes class lessons in the org_class_lesson table. Most lookups build a
 * SingleSqlBuilder from the support base, add conditions and run it through queryList,
 * queryForList or queryForObject. Joins with the student-lesson, teacher-lesson and lesson-comment
 * tables are written as named-parameter SQL and run on getNamedJdbcTemplate. Large id collections
 * go through ListBatchQueryTemplate or MapBatchQueryTemplate, which call a doQuery callback per
 * batch and combine the per-batch lists or maps. Each method builds its own builder, SQL text and
 * parameter map, so calls share no state beyond the logger. A few methods change collections the
 * caller passed in.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.consants.DataStatus;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dto.TimeTableRequestDto;
import com.ixtavan.tianxiao.dal.org.po.ClassHour;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonConflict;
import com.ixtavan.tianxiao.sqlbuilder.EntityMapping;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.Expression;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.date.DateUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.base.Function;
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
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 *
 * <p> class lesson 操作数据工具类 </p>
 */
@Repository
public class OrgClassLessonDaoImpl extends JdbcTemplateDaoSupport<OrgClassLesson> implements OrgClassLessonDao {

    private static final Logger log = LoggerFactory.getLogger(OrgClassLessonDaoImpl.class);

    /**
     * Registers OrgClassLesson as the entity type of the JdbcTemplateDaoSupport base. Every
     * createSqlBuilder, queryList and update call in this class then works against that entity.
     */
    public OrgClassLessonDaoImpl() {
        super(OrgClassLesson.class);
    }

    /**
     * Returns the org's normal lessons whose start falls in the closed range [startDate, endDate].
     * The result can be narrowed to given lesson ids and to one room. queryProps goes to
     * createSqlBuilder and chooses which properties are loaded.
     */
    @Override
    public List<OrgClassLesson> getLessonDates(@NonNull Long orgId, Collection<Long> lessonIds, Long roomId,
                                               @NonNull Date startDate, @NonNull Date endDate, String... queryProps) {

        // A null argument fails with a NullPointerException naming it before any SQL is built.
        if (orgId == null) {
            throw new NullPointerException("orgId");
        }
        if (startDate == null) {
            throw new NullPointerException("startDate");
        }
        if (endDate == null) {
            throw new NullPointerException("endDate");
        }

        // Conditions are added one by one to this builder and only become SQL when queryList runs
        // it.
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        // A null or empty lessonIds drops the id condition, so the query widens to every lesson in
        // the range rather than returning nothing.
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("id", lessonIds);
        }
        // A room id of 0 or below means no room filter.
        if (roomId != null && roomId > 0L) {
            builder.eq("roomId", roomId);
        }
        // between is inclusive at both ends.
        builder.between("start_time", startDate, endDate);

        // Only rows whose delStatus equals DeleteStatus.NORMAL's value are kept.
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());

        return queryList(builder);
    }

    /**
     * Returns the org's normal lessons, optionally limited to some courses and to lessons ending
     * after endTime. Rows are sorted by start time, then id. With a page, only that page is
     * returned.
     */
    @Override
    public List<OrgClassLesson> queryLessonsByEndTime(Long orgId, Collection<Long> courseIds, Date endTime,
                                                      PageDto page) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        // An empty or null courseIds applies no course filter at all.
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        builder.eq("orgId", orgId);
        if (endTime != null) {
            // Keeps lessons that end strictly after endTime.
            builder.gt("endTime", endTime);
        }
        // id breaks ties between lessons with the same start, keeping pages stable.
        builder.asc("startTime", "id");
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        // Without a page, every matching lesson is loaded in one result.
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }

    /**
     * The main lesson search. Every filter collection that is null or empty is skipped, so a call
     * with only orgId returns all normal lessons of the org in start order. queryProps selects the
     * loaded properties.
     */
    @Override
    public List<OrgClassLesson> queryLessons(final Long orgId, final Collection<Long> courseIds,
                                             final Collection<Long> roomIds, final Collection<Long> lessonIds,
                                             final Date startTime, final Date endTime, final PageDto page, final Boolean timeIncFlag,
                                             final String... queryProps) {
        // A null, zero or negative orgId fails with IllegalArgumentException before any SQL is
        // built.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(queryProps);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        builder.eq("orgId", orgId);
        // Room and lesson id filters combine with AND, so a lesson must match every non-empty
        // list.
        if (CollectionUtils.isNotEmpty(roomIds)) {
            builder.in("roomId", roomIds);
        }

        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("id", lessonIds);
        }
        // The start bound is inclusive and the end bound exclusive, both on startTime.
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.lt("startTime", endTime);
        }

        // With an end bound, timeIncFlag picks the direction, and a null flag counts as false
        // (newest first). Without one, rows come oldest first with id as the tie-breaker, so pages
        // stay stable.
        if (endTime != null) {
            // Only this branch sorts by startTime alone, so lessons that share a start time have
            // no fixed order relative to each other.
            if (null != timeIncFlag && timeIncFlag) {
                builder.asc("startTime");
            } else {
                builder.desc("startTime");
            }
        } else {
            builder.asc("startTime", "id");
        }
        // The status condition uses DataStatus.NORMAL, as the other queryLessons overloads do.
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        if (page != null) {
            // setPage limits the result to one page of the ordered rows.
            builder.setPage(page);
        }
        return queryList(builder);
    }

    /**
     * Deprecated overload that also takes course ids to exclude. A non-empty courseIds has the
     * exclusions subtracted and becomes an IN list. An empty courseIds with non-empty exclusions
     * becomes a NOT IN.
     */
    @Deprecated
    @Override
    public List<OrgClassLesson> queryLessons(Collection<Long> notInCourseIds, Long orgId, Collection<Long> courseIds,
                                             Collection<Long> roomIds, Collection<Long> lessonIds, Date startTime, Date endTime, PageDto page,
                                             Boolean timeIncFlag, String... queryProps) {
        // orgId must be positive, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(queryProps);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            // Removes the excluded ids from the caller's collection in place before using it as
            // the IN list.
            if (notInCourseIds != null) {
                courseIds.removeAll(notInCourseIds);
            }
            // For example, courseIds {1, 2, 3} with notInCourseIds {2} leaves {1, 3}, and the
            // query uses course_id IN (1, 3).
            builder.in("courseId", courseIds);
        } else if (CollectionUtils.isNotEmpty(notInCourseIds)) {
            // With no courses requested, the exclusions are applied directly as a NOT IN over all
            // of the org's lessons.
            builder.notin("courseId", notInCourseIds);
        }
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(roomIds)) {
            builder.in("roomId", roomIds);
        }
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("id", lessonIds);
        }
        // Unlike the other overloads, this one leaves out lessons starting exactly at startTime.
        if (startTime != null) {
            builder.gt("startTime", startTime);
        }
        if (endTime != null) {
            builder.lt("startTime", endTime);
        }

        if (endTime != null) {
            if (null != timeIncFlag && timeIncFlag) {
                // Ascending order keeps id as a tie-breaker here, while the descending branch
                // orders by startTime alone.
                builder.asc("startTime", "id");
            } else {
                builder.desc("startTime");
            }
        } else {
            builder.asc("startTime", "id");
        }

        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }

    /**
     * Deprecated overload without room or lesson id filters. Unlike the ten-argument deprecated
     * overload, its start bound is inclusive.
     */
    @Override
    @Deprecated
    public List<OrgClassLesson> queryLessons(Collection<Long> notInCourseIds, Long orgId,
                                             Collection<Long> courseIds, Date startTime, Date endTime, PageDto page,
                                             Boolean timeIncFlag, String... queryProps) {
        // orgId must be positive, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");

        // Normalised to an empty list so the removeAll below has a collection to work with when no
        // exclusions are passed.
        notInCourseIds = (null == notInCourseIds ? Lists.newArrayList() : notInCourseIds);

        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(queryProps);
        if (CollectionUtils.isNotEmpty(courseIds)) {
            // Same in-place removal on the caller's collection.
            courseIds.removeAll(notInCourseIds);
            // courseIds {4, 5} with exclusions {5} queries course_id IN (4).
            builder.in("courseId", courseIds);
        } else if (CollectionUtils.isNotEmpty(notInCourseIds)) {
            // Reached only when courseIds is null or empty and there is at least one exclusion.
            builder.notin("courseId", notInCourseIds);
        }
        builder.eq("orgId", orgId);
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.lt("startTime", endTime);
        }

        if (endTime != null) {
            if (null != timeIncFlag && timeIncFlag) {
                builder.asc("startTime", "id");
            } else {
                builder.desc("startTime");
            }
        } else {
            builder.asc("startTime", "id");
        }
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        // A null page returns every matching lesson.
        if (page != null) {
            builder.setPage(page);
        }
        return queryList(builder);
    }

    /**
     * Keyset paging for sign-in. With startTime, rows come after the cursor (startTime, lessonId)
     * in ascending (start_time, id) order. Otherwise, with endTime, rows come before (endTime,
     * lessonId) in descending order. startTime wins when both are given; with neither there is no
     * time bound and no ORDER BY.
     */
    @Override
    public List<OrgClassLesson> querySignInLessons(Long orgId, Collection<Long> courseIds,
                                                   Collection<Long> notInCourseIds, Collection<Long> roomIds, Collection<Long> lessonIds,
                                                   Date startTime, Date endTime, PageDto page, Long lessonId, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");

        // The SQL is written by hand with named parameters. Each optional filter appends its
        // clause and puts its parameter in the same step, so the text and the map stay in step.
        StringBuilder sql = new StringBuilder();
        Map<String, Object> paramMap = new HashMap<>();

        paramMap.put("orgId", orgId);
        paramMap.put("delStatus", DataStatus.NORMAL.getValue());

        // Every appended fragment ends or starts with a space, so the clauses stay separated when
        // joined.
        sql.append("select * from tts.org_class_lesson where org_id = :orgId and del_status = :delStatus ");
        if (CollectionUtils.isNotEmpty(courseIds)) {
            sql.append("and course_id in (:courseIds) ");
            paramMap.put("courseIds", courseIds);
        }

        // Inclusion and exclusion lists combine with AND, so a course in both lists is left out.
        if (CollectionUtils.isNotEmpty(notInCourseIds)) {
            sql.append("and course_id not in (:notInCourseIds) ");
            paramMap.put("notInCourseIds", notInCourseIds);
        }

        if (CollectionUtils.isNotEmpty(roomIds)) {
            sql.append("and room_id in (:roomIds) ");
            paramMap.put("roomIds", roomIds);
        }

        if (CollectionUtils.isNotEmpty(lessonIds)) {
            sql.append("and id in (:lessonIds) ");
            paramMap.put("lessonIds", lessonIds);
        }

        // The start cursor takes priority. When startTime is set, endTime is ignored even if it is
        // also given.
        if (startTime != null) {
            if (lessonId != null) {
                paramMap.put("id", lessonId);
                // The id tie-breaker keeps lessons that share the cursor's start_time from being
                // skipped or repeated across pages. It holds only because the ORDER BY below uses
                // the same (start_time, id) pair.
                sql.append("and (start_time > :startTime or (start_time=:startTime and id > :id)) ");
            } else {
                // Without a lessonId the bound is strict. A first page with startTime 10:00 leaves
                // out every lesson starting at exactly 10:00.
                sql.append("and start_time > :startTime ");
            }
            sql.append(" order by start_time asc,id asc ");
            paramMap.put("startTime", startTime);
        } else if (endTime != null) {
            if (lessonId != null) {
                paramMap.put("id", lessonId);
                // The :startTime name is reused here but is bound to endTime below, so the cursor
                // becomes (endTime, lessonId).
                sql.append("and (start_time < :startTime or (start_time=:startTime and id < :id))");
            } else {
                // Without a lessonId, lessons starting exactly at endTime are left out.
                sql.append("and start_time < :startTime ");
            }
            sql.append(" order by start_time desc,id desc ");
            paramMap.put("startTime", endTime);
        }


        if (page != null) {
            // The offset counts from a 1-based pageNum: pageNum 3 with pageSize 20 gives offset
            // 40.
            paramMap.put("offset", (page.getPageNum() - 1) * page.getPageSize());
            // pageNum is expected to start at 1. pageNum 1 gives offset 0.
            paramMap.put("size", page.getPageSize());
            sql.append(" limit :offset,:size");
        }
        // The extractor walks every row and maps it with toOrgClassLesson. select * makes sure the
        // columns that mapper reads are present.
        return getNamedJdbcTemplate().query(sql.toString(), paramMap, new ResultSetExtractor<List<OrgClassLesson>>() {
            @Override
            public List<OrgClassLesson> extractData(ResultSet rs)
                    throws SQLException, DataAccessException {
                List<OrgClassLesson> orgClassLessons = new ArrayList<>();
                while (rs.next()) {
                    // Rows are appended in result-set order, which is the ORDER BY order whenever
                    // a time cursor was given.
                    orgClassLessons.add(toOrgClassLesson(rs));
                }
                return orgClassLessons;
            }
        });
    }

    /**
     * Maps only the listed columns; other fields of OrgClassLesson stay unset. Timestamps become
     * plain Dates at millisecond precision. A NULL in any of the four time columns throws
     * NullPointerException here, and numeric NULLs read as 0.
     */
    private OrgClassLesson toOrgClassLesson(ResultSet rs) throws SQLException {
        OrgClassLesson orgClassLesson = new OrgClassLesson();
        orgClassLesson.setCourseId(rs.getLong("course_id"));
        orgClassLesson.setCreateTime(new Date((rs.getTimestamp("create_time")).getTime()));
        orgClassLesson.setDelStatus(rs.getInt("del_status"));
        orgClassLesson.setEndTime(new Date((rs.getTimestamp("end_time")).getTime()));
        orgClassLesson.setId(rs.getLong("id"));
        orgClassLesson.setLayoutId(rs.getLong("layout_id"));
        orgClassLesson.setNumber(rs.getInt("number"));
        orgClassLesson.setOrgId(rs.getLong("org_id"));
        orgClassLesson.setRoomId(rs.getLong("room_id"));
        orgClassLesson.setStartTime(new Date((rs.getTimestamp("start_time")).getTime()));
        orgClassLesson.setUpdateTime(new Date((rs.getTimestamp("update_time")).getTime()));
        return orgClassLesson;
    }

    /**
     * Counts lessons per course through getLessons with the same arguments. Only lessons with the
     * given delStatus that ended by date are counted, with every ended lesson counted when date is
     * null.
     */
    @Override
    public Map<Long, Integer> getLessonTimemap(Collection<Long> courseIds, Date date, Long orgId, Integer delStatus) {
        // Only courseId is loaded, since the rows are just counted.
        List<OrgClassLesson> lessons = getLessons(courseIds, date, orgId, delStatus, "courseId");
        // This also covers an empty courseIds, since getLessons returns an empty list for it
        // without querying.
        if (CollectionUtils.isEmpty(lessons)) {
            return Maps.newHashMap();
        }
        // Counts lessons per course: rows for courses 5, 5 and 7 give {5=2, 7=1}. Courses without
        // lessons are absent, not 0.
        Map<Long, Integer> map = Maps.newHashMap();
        for (OrgClassLesson orgClassLesson : lessons) {
            // The first lesson of a course seeds a 0, and the next line raises it to 1.
            if (!map.containsKey(orgClassLesson.getCourseId())) {
                map.put(orgClassLesson.getCourseId(), 0);
            }
            map.put(orgClassLesson.getCourseId(), map.get(orgClassLesson.getCourseId()) + 1);
        }
        return map;
    }

    /**
     * Returns the lessons of the given courses in the org with exactly the given delStatus,
     * optionally only those ended by date. queryProps chooses the loaded properties.
     */
    @Override
    public List<OrgClassLesson> getLessons(Collection<Long> courseIds, final Date date, final Long orgId,
                                           final Integer delStatus, final String... queryProps) {
        // An empty or null courseIds returns a new empty list without touching the database.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Lists.newArrayList();
        }
        ListBatchQueryTemplate<Long, OrgClassLesson> batchQueryTemplate = new ListBatchQueryTemplate<>();
        // The template hands courseIds to doQuery in batches. The startTime ordering holds within
        // each batch's result.
        return batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(queryProps);
                // Each batch queries only its own slice of course ids. The org, status and date
                // conditions are the same in every batch.
                builder.in("courseId", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", delStatus);
                if (date != null) {
                    // endTime is bounded inclusively, so only lessons ended by date are returned.
                    builder.le("endTime", date);
                }
                builder.asc("startTime");
                return queryList(builder);
            }

        });
    }

    /**
     * Returns normal lessons of the courses that start in [startTime, endTime), with a null bound
     * left open. Batches are cut from courseIds. No org filter and no ORDER BY are applied, so row
     * order within a batch is whatever the database returns.
     */
    @Override
    public List<OrgClassLesson> getLessons(Collection<Long> courseIds, final Date startTime, final Date endTime,
                                           PageDto pageDto) {
        // An empty or null courseIds returns a new empty list and runs no query.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Lists.newArrayList();
        }
        ListBatchQueryTemplate<Long, OrgClassLesson> batchQueryTemplate = new ListBatchQueryTemplate<>();
        return batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
                builder.in("courseId", querySet);
                if (startTime != null) {
                    builder.ge("startTime", startTime);
                }
                if (endTime != null) {
                    builder.lt("startTime", endTime);
                }
                builder.eq("delStatus", DataStatus.NORMAL.getValue());
                return queryList(builder);
            }

        });
    }

    /**
     * Returns the ids of a course's lessons in the org that start at or after now. The id property
     * alone is loaded.
     */
    @Override
    public List<Long> getLeftLessonIds(Long orgId, Long courseId) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.eq("courseId", courseId);
        builder.eq("orgId", orgId);
        // Upcoming means starting at or after the current time. No delStatus condition is applied.
        builder.ge("startTime", new Date());
        // toSql and collectConditionValue only render the SQL and bound values for the debug log.
        // queryForList runs the builder itself.
        log.debug("leftLessonIds ={},{}", builder.toSql(), builder.collectConditionValue());
        // Long.class makes each row's single id column become one Long.
        return queryForList(builder, Long.class);
    }

    /**
     * Counts the student's lesson rows within one course of the org. The join is on student-lesson
     * rows and count is not distinct, so each matching student-lesson row adds one. No del_status
     * condition is applied to either table.
     */
    @Override
    public Integer getLessonCountOfStudent(Long orgId, Long courseId, Long studentId) {
        String sql = "select count(ocl.id) from tts.org_class_lesson ocl join tts.org_student_lesson osl on osl.lesson_id = ocl.id where osl.student_id = :studentId and ocl.course_id = :courseId and ocl.org_id = :orgId";
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("courseId", courseId);
        paramMap.put("studentId", studentId);
        // COUNT without GROUP BY always returns exactly one row, so this yields 0 rather than null
        // when nothing matches.
        return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
    }

    /**
     * Moves the given lessons to roomId and returns the number of rows the generic update reports.
     */
    @Override
    public int updateLessonClassRoom(Long orgId, Collection<Long> lessonIds, Long roomId) {
        // An empty or null id collection returns 0 and makes no database call.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return 0;
        }

        // A null room is stored as 0.
        if (roomId == null) {
        	roomId = 0L;
        }

        Map<String, Object> params = Maps.newHashMap();
        params.put("id", lessonIds);
        // orgId also goes into the condition map, next to the ids under "id".
        params.put("orgId", orgId);
        params.put("roomId", roomId);

        // This text only feeds the debug log. The write itself is update(params, "roomId"), with
        // the lesson ids under key "id" and roomId named as the column to set.
        String sql = "update tts.org_class_lesson set room_id=:roomId where orgId=:orgId and id in :lessonIds ";
        log.debug("update lesson sql:{} params:{}", sql, params);
        return this.update(params, "roomId");
    }

    /**
     * Renames the given lessons and returns the row count reported by the generic update.
     */
    @Override
    public int updateLessonName(Long orgId, Collection<Long> lessonIds, String name) {
        // Empty or null lessonIds return 0 with no database call.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return 0;
        }

        // A null name is stored as an empty string.
        if (name == null) {
        	name = "";
        }

        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("name", name);
        params.put("id", lessonIds);

        // Logged only. The write goes through update(params, "name"), with the lesson ids under
        // key "id".
        String sql = "update tts.org_class_lesson set name=:name where orgId=:orgId and id in :lessonIds ";
        log.debug("update lesson sql:{} params:{}", sql, params);
        return this.update(params, "name");
    }

    /**
     * Writes a new number for each lesson in one JDBC batch.
     */
    @Override
    public void batchUpdateLessonNumber(Map<String, ?>[] lessonIdNumberMaps) {
        // Each map must carry "id" and "number". Rows are matched by id alone.
        if (ArrayUtils.isEmpty(lessonIdNumberMaps)) {
            return;
        }
        String sql = "update tts.org_class_lesson set number=:number where  id=:id ";
        log.debug("sql:{} batch update params:{}", sql, lessonIdNumberMaps);
        // NamedParameterJdbcTemplate.batchUpdate runs the statement once per map. A map whose id
        // matches no row updates nothing, and the per-statement counts are discarded.
        getNamedJdbcTemplate().batchUpdate(sql, lessonIdNumberMaps);
    }

    /**
     * Sets the same name on every listed lesson in a single UPDATE with an IN list.
     */
    @Override
    public void batchUpdateLessonName(List<Long> ids, String name) {
        // A null name skips the update instead of clearing names. ids must not be null.
        if (ids.isEmpty() || name == null) {
            return;
        }
        String sql = "update tts.org_class_lesson set name=:name where  id in ( :ids ) ";
        log.debug("sql:{} batch update params:{},{}", sql, ids, name);
        Map<String, Object> params = Maps.newHashMap();
        params.put("name", name);
        params.put("ids", ids);
        // No org condition is applied, so the ids alone decide which rows change.
        getNamedJdbcTemplate().update(sql, params);
    }

    /**
     * Counts finished lessons per course. Courses with none are absent from the map.
     */
    @Override
    public Map<Long, Integer> getFinishLessonCount(final Long orgId, Collection<Long> courseIds, final Integer delStatus) {
        // Empty or null courseIds return a new empty map with no query.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        // Captured once, so every batch uses the same cutoff for "finished" (endTime at or before
        // now).
        final Date now = new Date();
        // MapBatchQueryTemplate calls doQuery for each batch of course ids and combines the
        // returned maps into one.
        return new MapBatchQueryTemplate<Long, Integer>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> doQuery(Collection<Long> querySet) {
                // The builder selects courseId, adds count(id) labelled num and groups by
                // courseId. That gives one row per course that has finished lessons, and the
                // handler reads it by those labels.
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("courseId");
                builder.count("id", "num");
                builder.in("courseId", querySet);
                builder.group("courseId");
                // A null delStatus counts lessons of every status.
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                builder.le("endTime", now);
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // Each grouped row holds one course and its count, for example courseId 8
                        // with num 3 becomes 8 → 3.
                        result.put(rs.getLong("courseId"), rs.getInt("num"));
                    }
                });
                return result;
            }

        });
    }


    @Override
    public Map<Long, Integer> getWxFinishLessonCount(final Long orgId, Collection<Long> courseIds, final Integer delStatus) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        // Same single cutoff, but this variant counts lessons that have started (startTime at or
        // before now), not ended.
        final Date now = new Date();
        // Batching and row handling work as in getFinishLessonCount. Only the time condition
        // differs.
        return new MapBatchQueryTemplate<Long, Integer>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("courseId");
                builder.count("id", "num");
                builder.in("courseId", querySet);
                builder.group("courseId");
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                // Inclusive, so a lesson starting exactly at the captured time is counted as
                // started.
                builder.le("startTime", now);
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getLong("courseId"), rs.getInt("num"));
                    }
                });
                return result;
            }

        });
    }

    /**
     * Counts all lessons per course in the org, past and future, batched on courseIds. A null
     * delStatus counts every status, and courses without lessons are absent.
     */
    @Override
    public Map<Long, Integer> getLessonCount(final Long orgId, Collection<Long> courseIds, final Integer delStatus) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        return new MapBatchQueryTemplate<Long, Integer>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> doQuery(
                    Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("courseId");
                builder.count("id", "num");
                // Unlike the finished-lesson counts, this one also restricts rows to orgId.
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                builder.group("courseId");
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // One grouped row per course, read by the courseId and num labels.
                        result.put(rs.getLong("courseId"), rs.getInt("num"));
                    }
                });
                return result;
            }

        });
    }

    /**
     * Builds courseId → (lessonId → lesson length in minutes from DateUtil.getMinuteDiff of
     * startTime and endTime).
     */
    @Override
    public Map<Long, Map<Long, Integer>> getLessonLengthMap(final Long orgId, Collection<Long> courseIds, final Integer delStatus) {
        // Empty or null courseIds return a new empty map with no query.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        return new MapBatchQueryTemplate<Long, Map<Long, Integer>>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Map<Long, Integer>>>() {

            @Override
            public Map<Long, Map<Long, Integer>> doQuery(
                    Collection<Long> querySet) {
                // Only the four properties needed for the length map are loaded.
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id", "courseId", "startTime", "endTime");
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                final Map<Long, Map<Long, Integer>> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // The first row of a course creates its inner map, and later rows of that
                        // course add to it. Lessons 11 and 12 of course 5 give {5 → {11 → minutes
                        // of 11, 12 → minutes of 12}}.
                        Map<Long, Integer> innerMap = result.get(rs.getLong("courseId"));
                        if (null == innerMap) {
                            innerMap = Maps.newHashMap();
                            result.put(rs.getLong("courseId"), innerMap);
                        }
                        innerMap.put(rs.getLong("id"), DateUtil.getMinuteDiff(rs.getTimestamp("startTime"), rs.getTimestamp("endTime")));
                    }
                });
                return result;
            }

        });
    }

    /**
     * Like getLessonLengthMap, but only for lessons whose endTime is at or before the time
     * captured at the call.
     */
    @Override
    public Map<Long, Map<Long, Integer>> getFinishLessonLengthMap(final Long orgId, Collection<Long> courseIds,
                                                                  final Integer delStatus) {
        // Empty or null courseIds return a new empty map with no query.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        // Taken once before batching, so every batch uses the same cutoff for finished lessons.
        final Date now = new Date();
        return new MapBatchQueryTemplate<Long, Map<Long, Integer>>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Map<Long, Integer>>>() {

            @Override
            public Map<Long, Map<Long, Integer>> doQuery(
                    Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id", "courseId", "startTime", "endTime");
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                if (delStatus != null) {
                    builder.eq("delStatus", delStatus);
                }
                builder.le("endTime", now);
                final Map<Long, Map<Long, Integer>> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // Grouping into inner maps works as in getLessonLengthMap.
                        Map<Long, Integer> innerMap = result.get(rs.getLong("courseId"));
                        if (null == innerMap) {
                            innerMap = Maps.newHashMap();
                            result.put(rs.getLong("courseId"), innerMap);
                        }
                        innerMap.put(rs.getLong("id"), DateUtil.getMinuteDiff(rs.getTimestamp("startTime"), rs.getTimestamp("endTime")));
                    }
                });
                return result;
            }

        });
    }

    /**
     * Returns the lessons of the given courses in a single query with no batching and no org
     * filter. A null delStatus matches every status.
     */
    @Override
    public List<OrgClassLesson> getLessonByCourseIds(Collection<Long> courseIds, Integer delStatus, String... props) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(props);
        builder.in("courseId", courseIds);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        // The explicit OrgClassLesson class is passed to queryList for mapping the rows.
        return queryList(builder, OrgClassLesson.class);
    }

    /**
     * Loads the given lessons of the org with exactly the given delStatus, batched on lessonIds,
     * and returns them keyed by id.
     */
    @Override
    public Map<Long, OrgClassLesson> getClassLessonMap(final Long orgId, Collection<Long> lessonIds, final Integer delStatus, final String... props) {
        // Empty or null lessonIds return a new empty map without querying.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Maps.newHashMap();
        }
        ListBatchQueryTemplate<Long, OrgClassLesson> batchQueryTemplate = new ListBatchQueryTemplate<>();
        List<OrgClassLesson> list = batchQueryTemplate.batchQuery(lessonIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(props);
                builder.in("id", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", delStatus);
                return queryList(builder);
            }

        });
        // A later row with the same id replaces an earlier one.
        Map<Long, OrgClassLesson> map = Maps.newHashMap();
        for (OrgClassLesson po : list) {
            map.put(po.getId(), po);
        }
        return map;
    }

    /**
     * Returns every lesson of one course in the org keyed by id, in a single query. A null
     * delStatus matches every status.
     */
    @Override
    public Map<Long, OrgClassLesson> getClassLessonMap(final Long orgId, Long courseId, final Integer delStatus, final String... props) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder(props);
        builder.eq("courseId", courseId);
        builder.eq("orgId", orgId);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        List<OrgClassLesson> list = queryList(builder);
        Map<Long, OrgClassLesson> map = Maps.newHashMap();
        for (OrgClassLesson po : list) {
            map.put(po.getId(), po);
        }
        return map;
    }

    /**
     * Counts the course's lessons that ended at or before now. The count comes back through
     * queryForObject as one Integer.
     */
    @Override
    public Integer getFinishLessonCount(final Long orgId, Long courseId, final Integer delStatus) {
        // Counts across every org, since no orgId condition is added.
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("courseId", courseId);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.le("endTime", new Date());
        return queryForObject(builder, Integer.class);

    }

    /**
     * Counts every lesson of one course, ended or not. A null delStatus counts all statuses.
     */
    @Override
    public Integer getLessonCount(final Long orgId, Long courseId, final Integer delStatus) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("courseId", courseId);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        return queryForObject(builder, Integer.class);
    }

    /**
     * Returns lessons from all orgs whose end time falls in [startTime, endTime), newest end
     * first. No org condition is applied.
     */
    @Override
    public List<OrgClassLesson> querylessonsByEndTime(Date startTime, Date endTime, Integer delStatus, PageDto pageDto) {
        // A null endTime fails with IllegalArgumentException. A null startTime leaves the window
        // open at the bottom.
        Preconditions.checkArgument(endTime != null, "endTime is null!");
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        // courseId > 0 leaves out lessons not tied to a course.
        builder.gt("courseId", 0);
        if (startTime != null) {
            builder.ge("endTime", startTime);
        }
        // The window is on endTime: startTime inclusive, endTime exclusive, newest first.
        builder.lt("endTime", endTime);
        builder.desc("endTime");
        if (delStatus != null) {
            // A null delStatus keeps every status.
            builder.eq("delStatus", delStatus);
        }
        builder.setPage(pageDto);
        return queryList(builder);
    }


    /**
     * Counts lessons per course for the org. It can be narrowed to lessons attended by studentId,
     * taught by teacherId, or ended by endTime (inclusive). del_status is fixed to 0 in the SQL,
     * and courses with no lessons are absent.
     */
    @Override
    public Map<Long, Integer> getCourseLessonCount(Long orgId, Collection<Long> courseIds, Long studentId, Long teacherId, Date endTime) {
        // A null orgId fails with IllegalArgumentException. An empty or null courseIds returns an
        // empty map without querying.
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        final StringBuilder sb = new StringBuilder();
        final Map<String, Object> params = Maps.newHashMap();
        // count(lesson.id) is not distinct. With both joins, a lesson counts once for each
        // matching pair of student row and teacher row.
        sb.append("select lesson.course_id AS courseId, count(lesson.id) AS num from tts.org_class_lesson lesson ");
        if (studentId != null) {
            // All join clauses have to come before WHERE, so joins and their filter conditions are
            // appended in two separate passes over studentId and teacherId.
            sb.append("join tts.org_student_lesson student on lesson.id = student.lesson_id ");
            params.put("studentId", studentId);
        }
        if (teacherId != null) {
            sb.append("join tts.org_teacher_lesson teacher on lesson.id = teacher.lesson_id ");
            params.put("teacherId", teacherId);
        }
        sb.append("where lesson.org_id=:orgId and lesson.course_id in (:courseIds) ");
        if (studentId != null) {
            sb.append("and student.student_id =:studentId ");
        }
        if (teacherId != null) {
            sb.append("and teacher.teacher_id =:teacherId ");
        }
        if (endTime != null) {
            sb.append("and lesson.end_time <=:endTime ");
            params.put("endTime", endTime);
        }
        params.put("orgId", orgId);
        // The leading space separates this fragment from the last condition appended before it.
        sb.append(" and lesson.del_status=0 group by lesson.course_id ");
        // The SQL text and params map are built once and shared by every batch. Each batch only
        // replaces courseIds, so the batches must run one after another.
        return new MapBatchQueryTemplate<Long, Integer>().batchQuery(courseIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {

            @Override
            public Map<Long, Integer> doQuery(
                    Collection<Long> querySet) {
                // Overwrites the previous batch's ids in the shared map.
                params.put("courseIds", querySet);
                final Map<Long, Integer> result = Maps.newHashMap();
                getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        // One grouped row per course, read by the courseId and num labels from the
                        // SELECT.
                        result.put(rs.getLong("courseId"), rs.getInt("num"));
                    }
                });
                return result;
            }

        });
    }

    /**
     * Keeps those of the given lesson ids that belong to one of the courses and ended at or before
     * date. Any del_status is accepted.
     */
    @Override
    public List<Long> filterLessonListByTime(Collection<Long> courseIds, Collection<Long> lessonIds, Date date) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Lists.newArrayList();
        }
        // Both collections must be non-empty. Otherwise an empty list comes back without a query.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.in("id", lessonIds);
        builder.in("courseId", courseIds);
        builder.le("endTime", date);
        return queryForList(builder, Long.class);
    }

    /**
     * Returns those of the given lessons whose end time is at or before the start of the current
     * day, of any del_status.
     */
    @Override
    public List<Long> finishLessonId(Collection<Long> lessonIds) {
        // Empty or null lessonIds return an empty list without querying.
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.in("id", lessonIds);
        // Only lessons that ended before the start of today count; one that ended earlier today is
        // left out.
        builder.le("endTime", DateUtil.getStartOfDay(new Date()));
        return queryForList(builder, Long.class);
    }

    /**
     * Returns the org's lessons in one room starting strictly after startTime, or all of the
     * room's lessons when startTime is null. There is no ordering.
     */
    @Override
    public List<OrgClassLesson> getLeftRoomIdLessons(Long orgId, Long roomId, Date startTime, Integer delStatus) {
        // orgId and roomId must both be positive, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        Preconditions.checkArgument(roomId != null && roomId > 0L, "orgId is illegal");
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("roomId", roomId);
        if (startTime != null) {
            builder.gt("startTime", startTime);
        }

        // A null delStatus keeps lessons of every status.
        if (null != delStatus) {
            builder.eq("delStatus", delStatus);
        }
        return queryList(builder);
    }

    /**
     * Returns the ids of every lesson of the org, of any status, with the latest start first.
     */
    @Override
    public List<Long> getOrgLessonIds(Long orgId) {
        // orgId must be positive, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.eq("orgId", orgId);
        builder.desc("startTime");
        return queryForList(builder, Long.class);
    }

    @Override
    public Map<Long, Integer> getCourseAttendCountMap(Long orgId, Collection<Long> courseIds) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        if (CollectionUtils.isEmpty(courseIds)) {
            // The empty case returns an immutable map, the filled case a HashMap.
            return Collections.emptyMap();
        }
        // Counts student-lesson rows (osl.del_status 0) for lessons already started, so one lesson
        // with four students adds four.
        String sql = "select ocl.course_id as courseId,count(osl.id) as cnt from tts.org_class_lesson ocl join tts.org_student_lesson osl on osl.lesson_id = ocl.id where ocl.org_id = :orgId and ocl.course_id in(:courseIds) and osl.del_status=0 and ocl.start_time < :now group by ocl.course_id order by field(courseId,:courseIds)";
        final Map<Long, Integer> resultMap = Maps.newHashMap();
        // The same now is bound into the query, so lessons starting exactly at this time are not
        // yet counted.
        Date now = new Date();

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("courseIds", courseIds);
        paramMap.put("now", now);
        log.debug("sql = {},param = {}", sql, paramMap);
        // Each grouped row holds one course and its student-lesson count. Courses whose started
        // lessons have no normal student rows are absent.
        getNamedJdbcTemplate().query(sql, paramMap, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                resultMap.put(rs.getLong("courseId"), rs.getInt("cnt"));
            }
        });
        return resultMap;

    }

    @Override
    public Map<Long, Integer> getStudentAttendCountMap(Long orgId, Collection<Long> userIds) {
        // orgId must be positive. An empty or null userIds returns an immutable empty map.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }
        // Same count, keyed by student.
        String sql = "select osl.student_id as userId, count(osl.id) as cnt from tts.org_class_lesson ocl  join tts.org_student_lesson osl on osl.lesson_id = ocl.id  where osl.student_id in(:userIds) and ocl.org_id = :orgId and osl.del_status=0  and ocl.start_time < :now group by osl.student_id order by field(userId,:userIds)";
        final Map<Long, Integer> resultMap = Maps.newHashMap();
        Date now = new Date();

        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("userIds", userIds);
        paramMap.put("now", now);
        log.debug("sql = {},param = {}", sql, paramMap);
        // One grouped row per student, read by the userId and cnt labels.
        getNamedJdbcTemplate().query(sql, paramMap, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                resultMap.put(rs.getLong("userId"), rs.getInt("cnt"));
            }
        });
        return resultMap;

    }

    /**
     * Returns distinct ids of the org's lessons that have teacher rows, narrowed to given teachers
     * and/or courses.
     */
    @Override
    public List<Long> filterLessonList(Long orgId, Collection<Long> courseIds,
                                       Collection<Long> teacherIds) {
        // A null orgId fails with IllegalArgumentException. With both lists empty or null, an
        // empty list is returned and no query runs.
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        if (CollectionUtils.isEmpty(teacherIds) && CollectionUtils.isEmpty(courseIds)) {
            return Lists.newArrayList();
        }
        final Map<String, Object> params = Maps.newHashMap();
        final StringBuilder sb = new StringBuilder();
        // distinct is needed because a lesson with several teachers yields one row per teacher.
        // Teacher and course filters are ANDed when both are given.
        sb.append("select distinct teacher.lesson_id from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        // The org condition is taken from the teacher-lesson row, not the lesson row.
        sb.append("where teacher.org_id =:orgId ");
        params.put("orgId", orgId);
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            sb.append("and teacher.teacher_id in (:teacherIds) ");
            params.put("teacherIds", teacherIds);
        }
        if (CollectionUtils.isNotEmpty(courseIds)) {
            sb.append("and lesson.course_id in (:courseIds)");
            params.put("courseIds", courseIds);
        }
        // queryForList with Long.class maps the single lesson_id column of each row.
        return getNamedJdbcTemplate().queryForList(sb.toString(), params, Long.class);
    }

    /**
     * Returns distinct ids of the org's lessons of any del_status that start strictly between
     * startTime and endTime. teacherId adds a join that keeps only that teacher's lessons.
     */
    @Override
    public List<Long> queryFinishedLessonIds(Long orgId, Long teacherId, Date startTime,
                                             Date endTime) {
        // All three of orgId, startTime and endTime are required. A null one fails with
        // IllegalArgumentException.
        Preconditions.checkArgument(orgId != null, "orgId is null");
        Preconditions.checkArgument(startTime != null, "startTime is null");
        Preconditions.checkArgument(endTime != null, "endTime is null");
        final List<Long> result = Lists.newArrayList();
        final Map<String, Object> params = Maps.newHashMap();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("orgId", orgId);
        final StringBuilder sb = new StringBuilder();
        if (teacherId != null) {
            params.put("teacherId", teacherId);
            // Both bounds on start_time are exclusive.
            sb.append("select distinct lesson.id from tts.org_class_lesson lesson,tts.org_teacher_lesson teacher ")
                    .append("where lesson.id = teacher.lesson_id ")
                    .append("and lesson.org_id=:orgId ")
                    .append("and teacher.teacher_id =:teacherId ")
                    .append("and lesson.start_time >:startTime and lesson.start_time <:endTime");
        } else {
            sb.append("select distinct lesson.id from tts.org_class_lesson lesson ")
                    .append("where lesson.org_id=:orgId ")
                    .append("and lesson.start_time >:startTime and lesson.start_time <:endTime ");
        }

        // Each row's id is appended to the result list in result-set order. There is no ORDER BY.
        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.add(rs.getLong("id"));
            }
        });
        return result;
    }

    /**
     * Counts, per teacher, the org's normal lessons started strictly between startTime and endTime
     * that have a student row with start_status 1.
     */
    @Override
    public List<ClassHour> queryFinishedLessonCountByTeacherIds(final Long orgId,
                                                                Collection<Long> teacherIds, Date startTime, Date endTime) {
        Preconditions.checkArgument(orgId != null, "orgId is null");
        Preconditions.checkArgument(startTime != null, "startTime is null");
        Preconditions.checkArgument(endTime != null, "endTime is null");
        // A null or empty teacher list returns an immutable empty list without querying.
        if (teacherIds == null || teacherIds.size() == 0) {
            return Collections.emptyList();
        }
        final Map<String, Object> params = Maps.newHashMap();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("orgId", orgId);
        final StringBuilder sb = new StringBuilder();
        // The whole teacher id collection is bound to the single IN parameter.
        params.put("teacherId", teacherIds);
        // count(distinct lesson.id) counts a lesson once even when it has several qualifying
        // student rows. A lesson with three students whose start_status is 1 adds one to its
        // teacher. A lesson with no such student row is not counted at all.
        sb.append("select count(distinct lesson.id) as lessonCount ,teacher.teacher_id as teacherId from tts.org_class_lesson lesson, tts.org_student_lesson stu, tts.org_teacher_lesson teacher ")
                .append("where lesson.id = stu.lesson_id ")
                .append("and lesson.id = teacher.lesson_id ")
                .append("and lesson.org_id=:orgId ")
                .append("and teacher.teacher_id in (:teacherId) ")
                .append("and lesson.start_time >:startTime and lesson.start_time <:endTime and lesson.del_status=0 and stu.start_status = 1 group by teacher.teacher_id");
        // Teachers without a qualifying lesson produce no row and so get no ClassHour.
        final List<ClassHour> result = Lists.newArrayList();
        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                ClassHour classHour = new ClassHour();
                classHour.setTeacherId(rs.getLong("teacherId"));
                classHour.setLessonCount(rs.getInt("lessonCount"));
                result.add(classHour);
            }
        });
        return result;
    }

    /**
     * Class hours over the given lessons, one ClassHour per teacher, or per teacher and course
     * when groupByCourse is set, ordered by total minutes descending. When page is given,
     * page.count is filled from a separate count query first, and curPageCount from the rows
     * returned.
     */
    @Override
    public List<ClassHour> queryTeacherClassHourList(Collection<Long> lessonIds, Long teacherId,
                                                     final PageDto page, final boolean groupByCourse) {
        final Map<String, Object> params = Maps.newHashMap();
        // The same lessonIds parameter feeds both the count query and the main query.
        params.put("lessonId", lessonIds);
        if (teacherId != null) {
            params.put("teacherId", teacherId);
        }
        if (page != null) {
            final StringBuilder countSb = new StringBuilder();
            // The count matches the grouping. It counts distinct courses among the lessons when
            // grouped by course, and distinct teachers when grouped by teacher.
            if (groupByCourse) {
                countSb.append("select count(distinct lesson.course_id) num from tts.org_class_lesson lesson ")
                        .append("where lesson.id in (:lessonId) ");
            } else {
                countSb.append("select count(distinct teacher.teacher_id) num from tts.org_teacher_lesson teacher ")
                        .append("where teacher.lesson_id in (:lessonId) ");
            }
            // The count query returns a single row, so setCount runs once.
            getNamedJdbcTemplate().query(countSb.toString(), params, new RowCallbackHandler() {

                @Override
                public void processRow(ResultSet rs) throws SQLException {
                    page.setCount(rs.getInt("num"));
                }
            });
        }


        StringBuilder querySb = new StringBuilder();

        // Both branches join each lesson to its teacher rows, so a lesson with two teachers adds
        // its count and minutes to both.
        if (groupByCourse) {
            // TIMESTAMPDIFF(MINUTE, ...) truncates each lesson to whole minutes before summing, so
            // two lessons of 90 minutes 30 seconds total 180.
            querySb.append("select teacher.teacher_id teacherId, l.course_id courseId, count(l.id) lessonCount, sum(TIMESTAMPDIFF(MINUTE,l.start_time,l.end_time)) minutes from tts.org_class_lesson l join tts.org_teacher_lesson teacher on l.id = teacher.lesson_id ");
            querySb.append("where teacher.lesson_id in (:lessonId) ");
            if (teacherId != null) {
                querySb.append("and teacher.teacher_id =:teacherId ");
            }
            querySb.append("group by teacher.teacher_id, l.course_id order by minutes desc ");
        } else {
            querySb.append("select teacher.teacher_id teacherId, count(l.id) lessonCount, sum(TIMESTAMPDIFF(MINUTE,l.start_time,l.end_time)) minutes from tts.org_class_lesson l join tts.org_teacher_lesson teacher on l.id = teacher.lesson_id ");
            querySb.append("where teacher.lesson_id in (:lessonId) ");
            if (teacherId != null) {
                querySb.append("and teacher.teacher_id=:teacherId ");
            }
            querySb.append("group by teacher.teacher_id order by minutes desc ");
        }


        if (page != null) {
            // Offset and size are ints from PageDto and are written into the SQL text. pageNum 2
            // with pageSize 10 gives "limit 10,10".
            querySb.append("limit ").append((page.getPageNum() - 1) * page.getPageSize()).append(",").append(page.getPageSize());
        }
        final List<ClassHour> reuslt = Lists.newArrayList();
        getNamedJdbcTemplate().query(querySb.toString(), params, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                ClassHour classHour = new ClassHour();
                classHour.setTeacherId(rs.getLong("teacherId"));
                // courseId is read only when the query selected it. Otherwise it stays unset on
                // the ClassHour.
                if (groupByCourse) {
                    classHour.setCourseId(rs.getLong("courseId"));
                }
                classHour.setLessonCount(rs.getInt("lessonCount"));
                classHour.setMinutes(rs.getInt("minutes"));
                reuslt.add(classHour);
            }

        });
        if (page != null) {
            // curPageCount is the number of rows on this page, for example 7 on a last page of
            // size 10.
            page.setCurPageCount(reuslt.size());
        }
        return reuslt;
    }

    @Override
    public Map<Long, List<OrgClassLesson>> getLessonMapByCourseAndLessonIds(final Long orgId, final Collection<Long> courseIds,
                                                                            Collection<Long> lessonIds) {
        // Returns an empty map if either collection is empty. Batches are cut from lessonIds, and
        // the whole courseIds set goes into every batch. The result is grouped by courseId.
        if (CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(courseIds)) {
            // Nothing is queried when either collection is empty or null. The empty map returned
            // is mutable.
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgClassLesson>> batchQueryTemplate = new ListBatchQueryTemplate<>();
        List<OrgClassLesson> list = batchQueryTemplate.batchQuery(lessonIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
                builder.in("id", querySet);
                builder.in("courseId", courseIds);
                builder.eq("orgId", orgId);
                return queryList(builder);
            }

        });
        // The function gives each lesson's courseId as its group key, so lessons of the same
        // course end up in one list.
        return CollectorUtil.group(list, new Function<OrgClassLesson, Long>() {
            @Override
            public Long apply(OrgClassLesson arg0) {
                return arg0.getCourseId();
            }
        });
    }

    /**
     * Returns a ClassHour with its fields unset when no row matches. With teacherId given the
     * query yields at most one group; otherwise the holder keeps the values of the last row
     * processed.
     */
    @Override
    public ClassHour queryTeacherClassHour(Collection<Long> lessonIds, Long teacherId) {
        // teacherId is optional. Without it every teacher of the lessons forms a group.
        final Map<String, Object> params = Maps.newHashMap();
        params.put("lessonId", lessonIds);
        if (teacherId != null) {
            params.put("teacherId", teacherId);
        }

        StringBuilder querySb = new StringBuilder();

        querySb.append("select teacher.teacher_id teacherId, count(l.id) lessonCount, sum(TIMESTAMPDIFF(MINUTE,l.start_time,l.end_time)) minutes from tts.org_class_lesson l join tts.org_teacher_lesson teacher on l.id = teacher.lesson_id ");
        querySb.append("where teacher.lesson_id in (:lessonId) ");
        if (teacherId != null) {
            querySb.append("and teacher.teacher_id=:teacherId ");
        }
        querySb.append("group by teacher.teacher_id order by minutes desc ");


        // A single holder is filled in place by the row handler and returned even when no row
        // arrives.
        final ClassHour classHour = new ClassHour();
        getNamedJdbcTemplate().query(querySb.toString(), params, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {

                classHour.setTeacherId(rs.getLong("teacherId"));
                classHour.setLessonCount(rs.getInt("lessonCount"));
                classHour.setMinutes(rs.getInt("minutes"));
            }

        });
        return classHour;
    }

    /**
     * Counts lessons per org for the listed orgs, of any del_status.
     */
    @Override
    public Map<Long, Integer> getLessonTotal(Date startTime, Date endTime, List<Long> tianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgIds", tianxiaoOrgIds);
        // The create_time filter applies only when both bounds are given, inclusive at both ends.
        // Orgs without lessons in range are absent.
        String sql = "select org_id, count(id) count from tts.org_class_lesson where org_id in (:orgIds)";
        if (startTime != null && endTime != null) {
            sql += " and create_time between :startTime and :endTime ";
            param.put("endTime", endTime);
            param.put("startTime", startTime);
        }
        sql += " group by org_id";
        // Each grouped row becomes orgId → count, read by the org_id and count labels.
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<Long, Integer>();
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
     * Runs a single UPDATE. No del_status condition is applied, so already deleted rows above the
     * id are written again.
     */
    @Override
    public void refreshOrgClassLesson(Long orgId, Long id) {
        // Soft-deletes every lesson of the org whose id is greater than the given id. Rows at or
        // below it stay.
        StringBuilder sb = new StringBuilder("update tts.org_class_lesson set del_status =1 where id > :id and  org_id = :orgId");
        Map param = Maps.newHashMap();
        param.put("orgId", orgId);
        param.put("id", id);
        getNamedJdbcTemplate().update(sb.toString(), param);
    }

    /**
     * Counts distinct courses per org among the org's lessons of any del_status.
     */
    @Override
    public Map<Long, Integer> getArrangedClassCount(Date startTime, Date endTime, List<Long> tianxiaoOrgIds) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgIds", tianxiaoOrgIds);
        // Counts distinct courses per org, with the same optional create_time window.
        String sql = "select org_id, count(distinct course_id) count from tts.org_class_lesson where org_id in (:orgIds)";
        if (startTime != null && endTime != null) {
            sql += " and create_time between :startTime and :endTime ";
            param.put("endTime", endTime);
            param.put("startTime", startTime);
        }
        sql += " group by org_id";
        // Rows map to orgId → number of distinct courses.
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<Map<Long, Integer>>() {
            @Override
            public Map<Long, Integer> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<Long, Integer> map = new HashMap<Long, Integer>();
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
     * Counts the org's normal lessons, optionally within some courses, that end later on the same
     * day as endTime.
     */
    @Override
    public Integer getLessonCount(Integer orgId, List<Long> courseIds, Date endTime) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.count("id");
        // A null or empty courseIds counts across every course of the org.
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // orgId must not be null, since longValue is called on it.
        builder.eq("orgId", orgId.longValue());
        builder.gt("endTime", endTime);
        // The window runs from strictly after endTime to the end of that same day. An endTime of
        // 14:00 counts lessons ending after 14:00 and before DateUtil.getEndOfDay of that date.
        builder.lt("endTime", DateUtil.getEndOfDay(endTime));
        return queryForObject(builder, Integer.class);
    }

    /**
     * Returns the course's normal lessons in the org starting strictly after startTime, in no
     * fixed order.
     */
    @Override
    public List<OrgClassLesson> querylessonsByStartTime(Date startTime, Long courseId, Long orgId) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.gt("startTime", startTime);
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Returns the course's normal lessons in the org that ended strictly before now. No ordering
     * is applied.
     */
    @Override
    public List<OrgClassLesson> queryEndedlessons(Long courseId, Long orgId) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.lt("endTime", new Date());
        builder.eq("delStatus", DataStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Returns the normal lessons of the courses starting strictly after startTime, grouped by
     * course, batched on courseIds. A null startTime returns all of them.
     */
    @Override
    public Map<Long, List<OrgClassLesson>> querylessonsByStartTime(final Date startTime, Collection<Long> courseIds,
                                                                   final Long orgId) {
        // Empty or null courseIds return a new empty map without querying.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgClassLesson>> batchQueryTemplate = new ListBatchQueryTemplate<>();
        List<OrgClassLesson> list = batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                if (startTime != null) {
                    builder.gt("startTime", startTime);
                }
                builder.eq("delStatus", DataStatus.NORMAL.getValue());
                builder.asc("startTime");
                return queryList(builder);
            }

        });
        // Each course's list keeps the startTime order its batch returned.
        return CollectorUtil.group(list, new Function<OrgClassLesson, Long>() {
            @Override
            public Long apply(OrgClassLesson arg0) {
                return arg0.getCourseId();
            }
        });
    }

    /**
     * Returns the normal lessons of the courses that have ended, grouped by course and in start
     * order within each batch.
     */
    @Override
    public Map<Long, List<OrgClassLesson>> queryEndedlessons(Collection<Long> courseIds, final Long orgId) {
        // Empty or null courseIds return a new empty map and no query runs.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgClassLesson>> batchQueryTemplate = new ListBatchQueryTemplate<>();
        List<OrgClassLesson> list = batchQueryTemplate.batchQuery(courseIds, new BatchQueryCallback<Long, List<OrgClassLesson>>() {

            @Override
            public List<OrgClassLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
                builder.eq("orgId", orgId);
                builder.in("courseId", querySet);
                // A new Date is taken per batch, so the cutoff can move forward slightly between
                // batches.
                builder.lt("endTime", new Date());
                builder.eq("delStatus", DataStatus.NORMAL.getValue());
                builder.asc("startTime");
                return queryList(builder);
            }

        });
        return CollectorUtil.group(list, new Function<OrgClassLesson, Long>() {
            @Override
            public Long apply(OrgClassLesson arg0) {
                return arg0.getCourseId();
            }
        });
    }

    /**
     * Returns the course_id of every matching lesson row, so a course appears once per lesson.
     * Without startTime it keeps lessons not in progress now. With startTime it keeps lessons
     * lying wholly before startTime or wholly after endTime.
     */
    @Override
    public List<Long> getOrgCourseIdList(Date startTime, Date endTime, Collection<Long> courseIds) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("courseIds", courseIds);
        String sql = "select * from tts.org_class_lesson where course_id in (:courseIds) and del_status = 0 ";
        // The two branches bind different parameters into the same base query.
        if (GenericsUtils.isNullOrEmpty(startTime)) {
            Date now = new Date();
            sql += " and (start_time > :now or end_time < :now) ";
            param.put("now", now);
        } else {
            // Keeps lessons outside the window. A 09:00–10:00 lesson is kept for the window
            // 11:00–12:00 because it ends before 11:00, while a 11:30–12:30 lesson overlaps and is
            // dropped.
            sql += " and (start_time > :endTime or end_time < :startTime)";
            param.put("startTime", startTime);
            param.put("endTime", endTime);
        }
        // Only course_id is read from each selected row, and the list keeps duplicates in
        // result-set order.
        return getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<List<Long>>() {
            @Override
            public List<Long> extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<Long> courseIds = new ArrayList<Long>();
                while (rs.next()) {
                    Long courseId = rs.getLong("course_id");
                    courseIds.add(courseId);
                }
                return courseIds;
            }
        });
    }

    /**
     * Returns the normal lessons of the given orgs. When nowDate is set, conditions on startTime
     * and endTime are added together with an OR on a start at or after nowDate. How the OR groups
     * with the other conditions is up to the builder.
     */
    @Override
    public List<OrgClassLesson> getOrgClassLessonsByOrgIds(Collection<Long> orgIds, Date nowDate) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.in("orgId", orgIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (GenericsUtils.notNullAndEmpty(nowDate)) {
            builder.le("startTime", nowDate);
            builder.ge("endTime", nowDate);
            builder.or(Expressions.ge("startTime", nowDate));
        }
        List<OrgClassLesson> orgClassLessons = queryList(builder);
        // The result size is logged at info level on every call.
        log.info("orgClassLessons size:{}", orgClassLessons.size());
        return orgClassLessons;
    }

    /**
     * Returns all normal lessons of the given courses in one unbatched query.
     */
    @Override
    public List<OrgClassLesson> getOrgClassLessonList(Collection<Long> courseIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.in("course_id", courseIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    /**
     * Returns lessons from all orgs whose start lies in [startTime, endTime]. pageDto is optional.
     */
    @Override
    public List<OrgClassLesson> getOrgClassLessonsByStartTime(Date startTime, Date endTime, PageDto pageDto) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        // Both bounds are inclusive. No delStatus condition is applied, so soft-deleted rows are
        // returned too.
        builder.ge("startTime", startTime);
        builder.le("startTime", endTime);
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Returns lessons from all orgs updated in [startTime, endTime], optionally one page.
     */
    @Override
    public List<OrgClassLesson> getOrgClassLessonsByUpdateTime(Date startTime, Date endTime, PageDto pageDto) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        // Both bounds are inclusive, and soft-deleted rows are included.
        builder.ge("updateTime", startTime);
        builder.le("updateTime", endTime);
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Deprecated. Returns the org's lessons of any status, optionally limited to a course and to
     * lessons the student is listed on.
     */
    @Deprecated
    @Override
    public List<OrgClassLesson> getOrgClassLessons(Long orgId, Long courseId, Long studentId) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (null != courseId) {
            builder.eq("courseId", courseId);
        }
        if (null != studentId) {
            Map<String, Object> params = Maps.newHashMap();
            params.put("studentId", studentId);
            // The student's lesson ids are looked up first across all orgs and statuses. The org
            // and course conditions then narrow them.
            List<Long> lessonIds = getNamedJdbcTemplate().queryForList(
                    "select lesson_id from tts.org_student_lesson where student_id = :studentId", params, Long.class);
            // A student with no lesson rows yields an empty list without running the main query.
            if (lessonIds.isEmpty()) {
                return Lists.newArrayList();
            }
            builder.in("id", lessonIds);
        }
        return queryList(builder);
    }

    /**
     * Returns the org's lessons matching delStatus false, narrowed by whichever id and course
     * lists are non-empty.
     */
    @Override
    public List<OrgClassLesson> queryByParams(Long orgId, List<Long> teacherLessonIds, List<Long> confictLessonIds, List<Long> courseIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        // When both id lists are given, both IN conditions apply, so only ids present in both
        // lists match.
        if (CollectionUtils.isNotEmpty(teacherLessonIds)) {
            builder.in("id", teacherLessonIds);
        }
        if (CollectionUtils.isNotEmpty(confictLessonIds)) {
            builder.in("id", confictLessonIds);
        }
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        return queryList(builder);
    }

    /**
     * Returns the org's lessons matching delStatus false, narrowed by the non-empty room, course
     * and lesson id lists, which combine with AND.
     */
    @Override
    public List<OrgClassLesson> queryByClassRooms(Long orgId, List<Long> classRoomIds, List<Long> courseIds, List<Long> confictLessonIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(classRoomIds)) {
            builder.in("roomId", classRoomIds);
        }
        if (CollectionUtils.isNotEmpty(courseIds)) {
            builder.in("courseId", courseIds);
        }
        if (CollectionUtils.isNotEmpty(confictLessonIds)) {
            builder.in("id", confictLessonIds);
        }
        builder.eq("delStatus", false);
        return queryList(builder);
    }

    @Override
    public List<OrgClassLesson> getOrgClassLessonByParams(Collection<Long> notInCourseIds, Long orgId,
                                                          TimeTableRequestDto params, Collection<Long> includeIds, PageDto pageDto) {
        // params must not be null, since its room, course and time getters are read directly.
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        if (CollectionUtils.isNotEmpty(includeIds)) {
            builder.in("id", includeIds);
        }
        // includeIds, when non-empty, limits the result to those lesson ids on top of every other
        // filter.
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(params.getRoomIds())) {
            builder.in("roomId", params.getRoomIds());
        }
        if (CollectionUtils.isNotEmpty(params.getCourseIds())) {
            if (CollectionUtils.isNotEmpty(notInCourseIds)) {
                // removeAll changes the list held by params, so the caller sees the reduced course
                // list afterwards.
                params.getCourseIds().removeAll(notInCourseIds);
            }
            if (CollectionUtils.isNotEmpty(params.getCourseIds())) {
                builder.in("courseId", params.getCourseIds());
            }
        } else if (CollectionUtils.isNotEmpty(notInCourseIds)) {
            builder.notin("courseId", notInCourseIds);
        }
        if (params.getStartTime() != null) {
            // The bound is sent as text at second precision, formatted in the JVM default time
            // zone. Both bounds are inclusive.
            builder.ge("startTime", DateFormatUtils.format(params.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        if (params.getEndTime() != null) {
            builder.le("startTime", DateFormatUtils.format(params.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        // Rows come oldest start first, and pageDto, when present, selects one page of that order.
        builder.asc("startTime");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * Returns the org's lessons matching delStatus false, narrowed by the room list and the lesson
     * id lists when they are non-empty.
     */
    @Override
    public List<OrgClassLesson> queryForSelectCourse(Long orgId, List<Long> classRoomIds, List<Long> confictLessonIds, List<Long> teacherLessonIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("delStatus", false);
        if (CollectionUtils.isNotEmpty(classRoomIds)) {
            builder.in("roomId", classRoomIds);
        }
        // When both id lists are given, only ids present in both match.
        if (CollectionUtils.isNotEmpty(confictLessonIds)) {
            builder.in("id", confictLessonIds);
        }
        if (CollectionUtils.isNotEmpty(teacherLessonIds)) {
            builder.in("id", teacherLessonIds);
        }
        return queryList(builder);
    }

    /**
     * Loads one lesson by id with no org or status condition, passing true to uniqueResult.
     */
    @Override
    public OrgClassLesson getByIdForUpdate(Long id) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("id", id);
        return uniqueResult(builder, true);
    }

    @Override
    public void deleteByCourseIds(Long orgId, Collection<Long> courseIds) {
        // Empty or null courseIds leave the table untouched.
        if (CollectionUtils.isNotEmpty(courseIds)) {
            Map<String, Object> param = new HashMap<>();
            param.put("orgId", orgId);
            param.put("courseIds", courseIds);
            // Soft delete: rows stay, and only del_status changes to 1.
            String sql = "update tts.org_class_lesson set del_status=1 where org_id = :orgId and course_id in (:courseIds)";
            getNamedJdbcTemplate().update(sql, param);
        }
    }

    @Override
    public void updateDelByLessonIds(Long orgId, Collection<Long> lessonIds) {
        // Empty or null lessonIds leave the table untouched.
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            Map<String, Object> param = new HashMap<>();
            param.put("orgId", orgId);
            param.put("id", lessonIds);
            param.put("delStatus", DeleteStatus.DELETED.getValue());
            // Soft delete through the generic update. "id" holds the lesson ids, and delStatus is
            // the column written.
            update(param, new String[]{"delStatus"});
        }
    }

    /**
     * Loads every lesson row of every org and status, joined to its teachers, starting at offset 0
     * with pages of 10000.
     */
    @Override
    public List<OrgLessonConflict> getflushConflictData() {
        return queryFlushConflictData(0, 10000);
    }

    /**
     * Reads the whole lesson/teacher join in pages of pageSize rows, recursing until a page comes
     * back empty. 25,000 rows with pageSize 10000 take four queries (offsets 0, 10000, 20000,
     * 30000) and a call depth of four. The left join gives one row per teacher of a lesson, and
     * one row with a null teacherId for a lesson without teachers.
     */
    private List<OrgLessonConflict> queryFlushConflictData(int start, int pageSize) {
        // Ordering by lesson id, then teacher id, gives the rows a fixed order, so consecutive
        // offsets neither skip nor repeat rows between pages.
        String sql = "select ocl.course_id as courseId,ocl.org_id as orgId,ocl.id as lessonId,otl.teacher_id as teacherId,ocl.room_id as roomId,ocl.start_time as startTime,ocl.end_time as endTime,ocl.del_status as delStatus from tts.org_class_lesson ocl left join tts.org_teacher_lesson otl on ocl.id=otl.lesson_id order by ocl.id,otl.teacher_id limit :start,:pageSize";
        Map<String, Object> params = Maps.newHashMap();
        params.put("start", start);
        params.put("pageSize", pageSize);
        // BeanPropertyRowMapper fills OrgLessonConflict from the column aliases, such as lessonId
        // and teacherId.
        List<OrgLessonConflict> queryList = getNamedJdbcTemplate().query(sql, params, new BeanPropertyRowMapper<>(OrgLessonConflict.class));
        if (CollectionUtils.isNotEmpty(queryList)) {
            // The next page is loaded only after a non-empty page, and its rows are appended after
            // this page's rows.
            List<OrgLessonConflict> result = queryFlushConflictData(start + pageSize, pageSize);
            if (CollectionUtils.isNotEmpty(result)) {
                queryList.addAll(result);
            }
        }
        return queryList;
    }

    @Override
    public List<OrgClassLesson> queryByCourseIds(Long orgId, Collection<Long> courseIds, Integer delStatus) {
        // The map keys are property names whose values become the query conditions. The course ids
        // go under "courseId" as a collection.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgId", orgId);
        param.put("courseId", courseIds);
        // A null delStatus leaves the key out of the conditions, so lessons of every status match.
        if (delStatus != null) {
            param.put("delStatus", delStatus);
        }
        return this.queryByCondition(param, null);
    }

    /**
     * Returns the lessons with the given ids in one query, whatever their org or status.
     */
    @Override
    public List<OrgClassLesson> queryByIds(Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.in("id", lessonIds);
        return queryList(builder);
    }

    @Override
    public Long sumLessonDuration(Collection<Long> lessonIds) {
        // The result is in seconds: a lesson from 09:00 to 10:30 adds 5400. SUM over no rows is
        // NULL, which is returned as 0.
        String sql = "select SUM(UNIX_TIMESTAMP(end_time) - UNIX_TIMESTAMP(start_time)) FROM tts.org_class_lesson WHERE id IN (:lessonIds)";
        Map<String, Object> params = Maps.newHashMap();
        params.put("lessonIds", lessonIds);
        // The single aggregate row is read as a Long.
        Long result = getNamedJdbcTemplate().queryForObject(sql, params, Long.class);
        return result != null ? result : 0l;
    }

    /**
     * Returns one course's lessons of any status starting in [startTime, endTime), optionally only
     * the given ids.
     */
    @Override
    public List<OrgClassLesson> queryBy(Date startTime, Date endTime, Long classId, Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        // startTime is inclusive and endTime exclusive.
        builder.ge("startTime", startTime);
        builder.lt("startTime", endTime);
        builder.eq("courseId", classId);
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("id", lessonIds);
        }
        return queryList(builder);
    }

    /**
     * Loads the lessons by id in one query, of any org or status, and keys them by id. A later row
     * with the same id replaces an earlier one.
     */
    @Override
    public Map<Long, OrgClassLesson> mapOrgClassLesson(Collection<Long> lessonIds) {
        Map<Long, OrgClassLesson> result = new HashMap<>();
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.in("id", lessonIds);
        List<OrgClassLesson> list = queryList(builder);
        if (CollectionUtils.isNotEmpty(list)) {
            for (OrgClassLesson ocl : list) {
                result.put(ocl.getId(), ocl);
            }
        }
        return result;
    }

    /**
     * Returns the org's normal lessons in one room that started before date, or all of them when
     * date is null.
     */
    @Override
    public List<OrgClassLesson> getStartLessons(Long orgId, Long roomId, Date date) {
        // orgId must be positive, or IllegalArgumentException is thrown.
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");

        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("roomId", roomId);
        if (date != null) {
            // Keeps lessons that started strictly before date.
            builder.lt("startTime", date);
        }

        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

    @Override
    public Map<Long, Integer> getRoomArrangedMinute(Collection<Long> courseIds, Date startTime, Date endTime) {
        // Empty or null courseIds return a new empty map without querying.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        // Only lessons lying fully inside [startTime, endTime] count, with both ends inclusive.
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id", "roomId", "startTime", "endTime");
        builder.in("courseId", courseIds);
        builder.ge("startTime", startTime);
        builder.le("endTime", endTime);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        final Map<Long, Integer> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // rs.getLong returns 0 for a NULL room_id, so lessons without a room are summed
                // under key 0.
                int minute = DateUtil.getMinuteDiff(rs.getTimestamp("startTime"), rs.getTimestamp("endTime"));
                // Minutes add up per room. Room 3 with a 45-minute and a 60-minute lesson, as
                // computed by getMinuteDiff, ends at 3 → 105.
                if (result.containsKey(rs.getLong("roomId"))) {
                    result.put(rs.getLong("roomId"), result.get(rs.getLong("roomId")) + minute);
                } else {
                    result.put(rs.getLong("roomId"), minute);
                }
            }
        });
        return result;
    }

    @Override
    public Map<Long, Integer> getRoomArrangedCount(Collection<Long> courseIds, Date startTime, Date endTime) {
        // Empty or null courseIds return a new empty map with no query.
        if (CollectionUtils.isEmpty(courseIds)) {
            return Maps.newHashMap();
        }
        // Same window as getRoomArrangedMinute. Each lesson adds one to its room, and a NULL
        // room_id counts under 0.
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id", "roomId", "startTime", "endTime");
        builder.in("courseId", courseIds);
        builder.ge("startTime", startTime);
        builder.le("endTime", endTime);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        final Map<Long, Integer> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // Two lessons in room 3 and one in room 4 give {3 → 2, 4 → 1}.
                if (result.containsKey(rs.getLong("roomId"))) {
                    Integer count = result.get(rs.getLong("roomId")) + 1;
                    result.put(rs.getLong("roomId"), count);
                } else {
                    result.put(rs.getLong("roomId"), 1);
                }
            }
        });
        return result;
    }

    /**
     * Rooms without normal lessons are absent from the result.
     */
    @Override
    public Map<Long, Integer> getRoomClassRecordCount(Long orgId, List<Long> roomIds) {
        final Map<Long, Integer> data = Maps.newHashMap();
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.count("id", "num");
        builder.eq("orgId", orgId);
        // The room ids go into the IN list as given, in a single unbatched query.
        builder.in("roomId", roomIds);
        builder.group("roomId");
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(), new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // One grouped row per room, read by the roomId and num labels.
                data.put(rs.getLong("roomId"), rs.getInt("num"));
            }
        });
        return data;
    }

    /**
     * Returns one teacher id per teacher-lesson row of the lesson, of any status.
     */
    @Override
    public List<Long> listCourseLessonTeacherId(long lessonId) {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> params = Maps.newHashMap();
        // Returns one id per teacher row of the lesson.
        sb.append("select teacher_id from tts.org_class_lesson lesson join tts.org_teacher_lesson teacher on lesson.id = teacher.lesson_id where lesson.id=:lessonId");
        params.put("lessonId", lessonId);

        return getNamedJdbcTemplate().queryForList(sb.toString(), params, Long.class);
    }

    /**
     * Returns the teacher's normal lessons, mapped through toOrgClassLesson, with no ordering.
     */
    @Override
    public List<OrgClassLesson> listTeacherLessons(long teacherId, Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> params = Maps.newHashMap();
        sb.append("select lesson.* from tts.org_class_lesson lesson join tts.org_teacher_lesson teacher on lesson.id = teacher.lesson_id ");
        // Both start bounds are inclusive, and only lessons with del_status 0 are returned.
        sb.append("  where teacher.teacher_id=:teacherId and lesson.start_time >= :startTime and lesson.start_time <= :endTime and lesson.del_status=0");
        params.put("teacherId", teacherId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return getNamedJdbcTemplate().query(sb.toString(), params, new RowMapper<OrgClassLesson>() {

            @Override
            public OrgClassLesson mapRow(ResultSet resultSet, int i) throws SQLException {
                return toOrgClassLesson(resultSet);
            }
        });
    }

    /**
     * Lessons and teacher rows of any status are included.
     */
    @Override
    public List<Long> listCourseIdByTeacherId(long teacherId) {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> params = Maps.newHashMap();
        // Returns one row per lesson taught, so a course id repeats for each of its lessons.
        sb.append("select lesson.course_id from tts.org_class_lesson lesson join tts.org_teacher_lesson teacher on lesson.id = teacher.lesson_id where teacher.teacher_id=:teacherId");
        params.put("teacherId", teacherId);

        return getNamedJdbcTemplate().queryForList(sb.toString(), params, Long.class);
    }

    @Override
    public List<OrgClassLesson> list1V1ByClassId(Long courseId) {
        // courseId must be positive. Lessons come oldest first.
        Preconditions.checkArgument(courseId != null && courseId > 0L, "courseId is illegal");

        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder();
        builder.eq("courseId", courseId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.asc("startTime");
        return queryList(builder);
    }

    /**
     * The id of the course's normal lesson that ended last before now, or null when none has ended.
     */
    @Override
    public Long getLatestEndLessonId(Long orgId, Long courseId) {
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        builder.le("endTime", new Date());
        // Newest end first, with the higher id first on equal end times, so the lesson picked for
        // a tie is the one with the largest id.
        builder.desc("endTime", "id");
        // One row is enough, since only the latest ended lesson is wanted.
        builder.setMaxSize(1);
        return queryForObject(builder, Long.class);
    }

    /**
     * Ids of the normal lessons of the classes starting in [startTime, endTime) in start order; a null
     * bound is open.
     */
    @Override
    public List<Long> getLessonIdsByClassIdsAndTime(Long orgId, Collection<Long> classIds, Date startTime,
            Date endTime) {
        // Empty or null classIds return a new empty list without querying.
        if (CollectionUtils.isEmpty(classIds)) {
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgClassLesson> builder = createSqlBuilder("id");
        builder.eq("orgId", orgId);
        builder.in("courseId", classIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        if (startTime != null) {
            builder.ge("startTime", startTime);
        }
        if (endTime != null) {
            builder.lt("startTime", endTime);
        }
        // id breaks ties between lessons that start together, so the order is fixed.
        builder.asc("startTime", "id");
        return queryForList(builder, Long.class);
    }

    /**
     * The ended normal lessons of the classes that have fewer teacher comments than students, oldest
     * first, with studentCount and teacherCommentCount filled in. A non-empty lessonIds limits the
     * lessons to those ids.
     */
    @Override
    public List<OrgClassLesson> getUncommentedLessons(Long orgId, Collection<Long> lessonIds, Collection<Long> classIds) {
        // Empty or null classIds return a new empty list without querying.
        if (CollectionUtils.isEmpty(classIds)) {
            return Lists.newArrayList();
        }
        Map<String, Object> params = Maps.newHashMap();
        // The counts are computed in a derived table because a SELECT alias cannot be used in the
        // WHERE of the same level. The outer query compares them.
        StringBuilder sb = new StringBuilder("select * from (select l.*, ");
        sb.append(UNCOMMENTED_COUNTS).append(" from tts.org_class_lesson l where ");
        // The end bound is the current time, so only lessons ended before now qualify. No start
        // bound and no excluded classes apply.
        appendUncommentedConditions(sb, params, orgId, lessonIds, null, classIds, null, new Date());
        sb.append(") t where t.teacherCommentCount < t.studentCount order by t.start_time, t.id");
        // EntityMapping maps the l.* columns to an OrgClassLesson. The two computed counts are
        // then set by hand.
        final EntityMapping<OrgClassLesson> mapping = EntityMapping.of(OrgClassLesson.class);
        return getNamedJdbcTemplate().query(sb.toString(), params, new RowMapper<OrgClassLesson>() {
            @Override
            public OrgClassLesson mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgClassLesson lesson = mapping.mapRow(rs);
                lesson.setStudentCount(rs.getInt("studentCount"));
                lesson.setTeacherCommentCount(rs.getInt("teacherCommentCount"));
                return lesson;
            }
        });
    }

    /**
     * Ids of the classes that have a normal lesson ended in [startTime, endTime) (null bounds are open)
     * with fewer teacher comments than students, the class with the latest such lesson first. Non-empty
     * lessonIds / classIds limit the lessons / classes; notInClassIds are left out. pageDto may be null.
     */
    @Override
    public List<Long> groupCourseIdByParams(Long orgId, Collection<Long> lessonIds, Collection<Long> notInClassIds,
            Collection<Long> classIds, Date startTime, Date endTime, PageDto pageDto) {
        Map<String, Object> params = Maps.newHashMap();
        // Only course_id and end_time are carried out of the derived table, since grouping and
        // ordering need nothing more.
        StringBuilder sb = new StringBuilder("select t.course_id from (select l.course_id, l.end_time, ");
        sb.append(UNCOMMENTED_COUNTS).append(" from tts.org_class_lesson l where ");
        appendUncommentedConditions(sb, params, orgId, lessonIds, notInClassIds, classIds, startTime, endTime);
        // Classes are grouped so that each appears once, ordered by their most recently ended
        // uncommented lesson.
        sb.append(") t where t.teacherCommentCount < t.studentCount group by t.course_id order by max(t.end_time) desc");
        if (pageDto != null) {
            sb.append(" limit :offset, :size");
            // firstNum supplies the row offset and getPageSize the row count for the limit.
            params.put("offset", pageDto.firstNum());
            params.put("size", pageDto.getPageSize());
        }
        return getNamedJdbcTemplate().queryForList(sb.toString(), params, Long.class);
    }

    /** Students of a lesson and teacher comments on it, for the uncommented-lesson queries. */
    private static final String UNCOMMENTED_COUNTS = "(select count(1) from tts.org_student_lesson s"
            + " where s.lesson_id = l.id and s.del_status = :delStatus) as studentCount,"
            + " (select count(1) from tts.org_lesson_comment c where c.lesson_id = l.id"
            + " and c.user_role = :teacherRole) as teacherCommentCount";

    /**
     * Appends the WHERE body for lesson alias l and, in the same step, puts each parameter it uses
     * into params. These include delStatus and teacherRole, which the UNCOMMENTED_COUNTS fragment
     * also binds. The counts fragment therefore only works when this method has filled the same
     * params map. The end time window is [startTime, endTime), and a null bound is open.
     */
    private void appendUncommentedConditions(StringBuilder sb, Map<String, Object> params, Long orgId,
            Collection<Long> lessonIds, Collection<Long> notInClassIds, Collection<Long> classIds, Date startTime,
            Date endTime) {
        sb.append("l.org_id = :orgId and l.del_status = :delStatus");
        params.put("orgId", orgId);
        // The one delStatus value filters both the lessons here and the student rows counted in
        // UNCOMMENTED_COUNTS.
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        // Only comments whose user_role equals the teacher role count toward teacherCommentCount.
        params.put("teacherRole", UserRole.TEACHER.getRole());
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            sb.append(" and l.id in (:lessonIds)");
            params.put("lessonIds", lessonIds);
        }
        if (CollectionUtils.isNotEmpty(classIds)) {
            sb.append(" and l.course_id in (:classIds)");
            params.put("classIds", classIds);
        }
        if (CollectionUtils.isNotEmpty(notInClassIds)) {
            sb.append(" and l.course_id not in (:notInClassIds)");
            params.put("notInClassIds", notInClassIds);
        }
        if (startTime != null) {
            sb.append(" and l.end_time >= :startTime");
            params.put("startTime", startTime);
        }
        if (endTime != null) {
            sb.append(" and l.end_time < :endTime");
            params.put("endTime", endTime);
        }
    }
}
