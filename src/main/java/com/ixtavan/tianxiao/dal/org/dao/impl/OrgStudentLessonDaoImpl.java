/*
 * Reads and updates tts.org_student_lesson, the table that links a student to a lesson and carries
 * per-row course, lesson type, duration, start status and kexiao status. Queries come in two
 * forms. Some are built with the inherited SingleSqlBuilder helpers, which take entity property
 * names. Others are raw SQL with column names, run through the named-parameter JdbcTemplate.
 * Several readers pass large id collections through the batch query templates, whose callback
 * builds one query for each subset it is handed, and the template returns a single merged list or
 * map. Joins with tts.org_class_lesson or tts.org_teacher_lesson match on lesson_id, and take
 * times and, in most joins, the course from the class lesson. The class has no fields of its own
 * beyond the logger, so the methods need no particular call order.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dto.StudentClasHourDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgLessonSign;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentLesson;
import com.ixtavan.tianxiao.dal.org.po.StudentLessonStatistics;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * DAO for tts.org_student_lesson, one row per student per lesson. Removal is soft: del_status=1
 * marks a deleted row and 0 a live one. Most reads keep only live rows; the exceptions filter on
 * del_status differently or not at all.
 */
@Repository
public class OrgStudentLessonDaoImpl extends JdbcTemplateDaoSupport<OrgStudentLesson>
        implements OrgStudentLessonDao {
    /**
     * Shared logger for the info lines on empty inputs, the debug SQL dumps in the count queries
     * and the parameter log of the sign-based batch update.
     */
    private static final Logger log = LoggerFactory.getLogger(OrgStudentLessonDaoImpl.class);

    /**
     * Gives OrgStudentLesson.class to the base class, which the inherited createSqlBuilder,
     * queryList, queryForList, queryForObject and uniqueResult helpers work with.
     */
    public OrgStudentLessonDaoImpl() {
        super(OrgStudentLesson.class);
    }

    /**
     * Removes one student from several lessons in one org by soft delete. Rows already at
     * del_status=1 match again and are rewritten to the same value.
     */
    @Override
    public void delStudentFromLesson(Long orgId, Collection<Long> lessonIds, Long userId) {
        // An empty IN list would expand to "in ()", which is invalid SQL, so the update is
        // skipped.
        if (CollectionUtils.isEmpty(lessonIds)) {
            log.info("lessonIds = {}", lessonIds);
            return;
        }
        // Soft delete: rows stay in the table with del_status=1 and drop out of every reader that
        // filters on del_status=0.
        String sql = "update tts.org_student_lesson set del_status=1 where org_id=:orgId and lesson_id in (:lessonId) and student_id = :userId";
        // Named parameters let Spring's NamedParameterJdbcTemplate expand the lessonIds collection
        // into one placeholder per element inside the IN list.
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgId);
        condition.put("lessonId", lessonIds);
        condition.put("userId", userId);
        getNamedJdbcTemplate().update(sql, condition);
    }

    /**
     * Soft-deletes several students from one lesson. Unlike the overload above, there is no org_id
     * condition, so the lesson id alone scopes the rows.
     */
    @Override
    public void delStudentsFromLesson(Long lessonId, Collection<Long> userIds) {
        // Skips the update when userIds is empty, for the same empty IN reason as above.
        if (CollectionUtils.isEmpty(userIds)) {
            log.info("lessonIds = {}", userIds);
            return;
        }
        String sql = "update tts.org_student_lesson set del_status=1 where lesson_id=:lessonId and student_id in (:userIds)";
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("lessonId", lessonId);
        condition.put("userIds", userIds);
        getNamedJdbcTemplate().update(sql, condition);
    }

    /**
     * Returns the update count reported by the driver, or 0 without touching the database when
     * lessonIds is empty. The student filter is optional, which is how callers soft-delete every
     * student of the given lessons.
     */
    @Override
    public int delStudentFromLesson(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            log.info("lessonIds = {}", lessonIds);
            return 0;
        }
        String sql = "update tts.org_student_lesson set del_status=1 where org_id=:orgId and lesson_id in (:lessonId)";
        Map<String, Object> condition = Maps.newHashMap();
        condition.put("orgId", orgId);
        condition.put("lessonId", lessonIds);
        // Null or empty userIds leaves out the student condition. For example, org 5 with lessons
        // {10, 11} and no users soft-deletes every row of lessons 10 and 11 in org 5.
        if (!CollectionUtils.isEmpty(userIds)) {
            sql = sql + " and student_id in (:userId)";
            condition.put("userId", userIds);
        }
        return getNamedJdbcTemplate().update(sql, condition);
    }

    /**
     * Returns the subset of lessonIds the student is in, drawn from live rows of the given org. A
     * lesson id appears once per matching row, so duplicate live rows would repeat it.
     */
    @Override
    public List<Long> getLessIdsOfStudent(final Long orgId, Collection<Long> lessonIds, final Long userId) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            log.info("lessonIds = {}", lessonIds);
            return Lists.newArrayList();
        }
        // Lesson ids are queried through the batch template, so each doQuery call filters only on
        // the querySet it receives.
        BatchQueryTemplate<Long, List<Long>> batch = new ListBatchQueryTemplate<>();
        // The anonymous callback reads orgId and userId from the enclosing method, which is why
        // those parameters are final.
        return batch.batchQuery(lessonIds, new BatchQueryCallback<Long, List<Long>>() {
            @Override
            public List<Long> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId");
                builder.in("lessonId", querySet);
                builder.eq("userId", userId);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryForList(builder, Long.class);
            }
        });
    }

	/**
	 * Returns the student ids of live rows for one lesson in one org, one entry per row, in the
	 * order the database returns them. No check guards null arguments.
	 */
	@Override
	public List<Long> getUserIds(Long lessonId, Long orgId) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("userId");
		builder.eq("lessonId", lessonId);
		builder.eq("orgId", orgId);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		return queryForList(builder, Long.class);
	}

    /**
     * Despite returning lists, each value holds the user ids of one lesson, so a count is the list
     * size. Empty lessonIds gives an empty mutable map without querying.
     */
    @Override
    public Map<Long, List<Long>> getStudentCount(Collection<Long> lessonIds, final Long orgId) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            log.info("lessonIds = {}", lessonIds);
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgStudentLesson>> batch = new ListBatchQueryTemplate<>();
        List<OrgStudentLesson> list = batch.batchQuery(lessonIds, new BatchQueryCallback<Long, List<OrgStudentLesson>>() {
            @Override
            public List<OrgStudentLesson> doQuery(Collection<Long> querySet) {
                // Only lessonId and userId are requested, so the entity objects passed to the
                // grouping carry just those two properties.
                SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId", "userId");
                builder.in("lessonId", querySet);
                builder.eq("orgId", orgId);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryList(builder);
            }
        });
        // Groups the rows by lesson id, with user ids as values. Lessons that have no live row in
        // the org get no key rather than an empty list.
        return CollectorUtil.group(list, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getLessonId();
            }
        }, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getUserId();
            }
        });

    }

    /**
     * Builds a map from each user to the lessons they attend, limited to the given lessons and org
     * and to live rows.
     */
    @Override
    public Map<Long, List<Long>> getLessonIdsOfStudents(final Long orgId, Collection<Long> userIds,
            final Collection<Long> lessonIds) {
        // Both collections must be non-empty, otherwise the result is an empty map and no query
        // runs.
        if (CollectionUtils.isEmpty(userIds) || CollectionUtils.isEmpty(lessonIds)) {
            log.info("userIds = {} lessonIds={}", userIds, lessonIds);
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgStudentLesson>> batch = new ListBatchQueryTemplate<>();
        // Only userIds is fed through the batch template. The whole lessonIds collection is added
        // to every sub-query, so each query's IN list holds all lesson ids whatever the batch
        // size.
        List<OrgStudentLesson> list = batch.batchQuery(userIds,
                new BatchQueryCallback<Long, List<OrgStudentLesson>>() {
                    @Override
                    public List<OrgStudentLesson> doQuery(Collection<Long> querySet) {
                        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("userId", "lessonId");
                        builder.in("userId", querySet);
                        if (lessonIds != null) builder.in("lessonId", lessonIds);
                        builder.eq("orgId", orgId);
                        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                        return queryList(builder);
                    }
                });
        // Keyed by user id, each value holding that user's lesson ids within lessonIds.
        return CollectorUtil.group(list, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getUserId();
            }
        }, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getLessonId();
            }
        });
    }

    /**
     * No delStatus condition is applied, so soft-deleted rows come back with live ones, and every
     * column is selected. Empty lessonIds returns an empty list without querying.
     */
    @Override
    public List<OrgStudentLesson> getLessonsOfStudent(Long orgId, Long userId, Collection<Long> lessonIds) {
        if (CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(lessonIds)) {
            log.info("lessonIds = {}", lessonIds);
            return Lists.newArrayList();
        }
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.in("lessonId", lessonIds);
        builder.eq("userId", userId);
        builder.eq("orgId", orgId);
        return queryList(builder);
    }

    /**
     * Maps lesson id to the number of distinct live students in one org. The merged result is a
     * map, so lessons split across batches cannot collide on a key.
     */
    @Override
    public Map<Long, Integer> queryLessonStudentCountMap(final Long orgId, Collection<Long> lessonIds) {
        // orgId must be positive, otherwise an IllegalArgumentException is thrown before any
        // query.
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, Integer>()
                .batchQuery(lessonIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
                    @Override
                    public Map<Long, Integer> doQuery(Collection<Long> lessonIds) {
                        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
                        // Distinct count means a student with two live rows in the same lesson
                        // adds 1, not 2.
                        builder.distinctCount("userId", "studentCount");
                        builder.eq("orgId", orgId);
                        builder.in("lessonId", lessonIds);
                        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                        // Grouped by lesson with a distinct count of users. Lessons with no live
                        // row get no entry rather than 0.
                        builder.group("lessonId");

                        final Map<Long, Integer> result = Maps.newHashMap();
                        log.debug("query lesson student count sql:{} params:{}", builder.toSql(),
                                builder.collectConditionValue());
                        // toSql and collectConditionValue come from the same builder, so the
                        // placeholders in the SQL and the bound values stay in step.
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("lessonId"), rs.getInt("studentCount"));
                                    }
                                });
                        return result;
                    }
                });
    }


    /**
     * Same as the two-argument overload, except that the distinct student count only includes rows
     * whose lesson type is in lessonTypes. Lessons with no matching row have no entry.
     */
    @Override
    public Map<Long, Integer> queryLessonStudentCountMap(final Long orgId, Collection<Long> lessonIds, final Collection<Integer> lessonTypes) {
        Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }
        return new MapBatchQueryTemplate<Long, Integer>()
                .batchQuery(lessonIds, new BatchQueryCallback<Long, Map<Long, Integer>>() {
                    @Override
                    public Map<Long, Integer> doQuery(Collection<Long> lessonIds) {
                        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
                        builder.distinctCount("userId", "studentCount");
                        builder.eq("orgId", orgId);
                        builder.in("lessonId", lessonIds);
                        // lessonTypes narrows the distinct count to those lesson types.
                        builder.in("lessonType", lessonTypes);
                        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                        builder.group("lessonId");
                        final Map<Long, Integer> result = Maps.newHashMap();
                        log.debug("query lesson student count sql:{} params:{}", builder.toSql(),
                                builder.collectConditionValue());
                        // Each result row adds one lesson to the map. The per-batch map is
                        // returned for the template to merge.
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("lessonId"), rs.getInt("studentCount"));
                                    }
                                });
                        return result;
                    }
                });
    }

    /**
     * Counts distinct live students of one lesson in one org. A lesson with no live rows yields 0
     * from the count.
     */
    @Override
    public Integer queryLessonStudentCount(Long orgId, Long lessonId) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.distinctCount("userId", "studentCount");
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryForObject(builder, Integer.class);
    }

    /**
     * Counts live rows across all given lessons rather than distinct students. A student in three
     * of the lessons therefore adds 3, and empty lessonIds gives 0 without querying.
     */
    @Override
    public Integer queryLessonStudentCount(Long orgId, Collection<Long> lessonIds) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return 0;
        }
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.count("id");
        builder.eq("orgId", orgId);
        builder.in("lessonId", lessonIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryForObject(builder, Integer.class);
    }

    /**
     * Returns every lesson id the student has a live row for in the org. No time or course filter
     * is applied, and duplicates follow duplicate rows.
     */
    @Override
    public List<Long> getLessonIdsOfStudent(Long orgId, Long userId) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId");
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryForList(builder, Long.class);
    }

    /**
     * Counts how many class lessons a student has in today's window. The window bounds come from
     * DateUtil at call time, and each live student row joined to a live class lesson counts once.
     */
    @Override
    public Integer getStudentLessonCountToday(Long orgId, Long userId) {
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("userId", userId);
        paramMap.put("startTime", DateUtil.getCurrentDate());
        paramMap.put("endTime", DateUtil.getDayDiff(1));
        // Only lessons starting strictly after startTime and ending at or before endTime are
        // counted. A lesson starting exactly at startTime is left out. Both tables must be live.
        String sql = "select count(ocl.id) from tts.org_student_lesson osl join tts.org_class_lesson ocl on osl.lesson_id = ocl.id"
                + " where ocl.org_id = :orgId AND ocl.start_time > :startTime AND ocl.end_time <= :endTime AND osl.student_id = :userId AND ocl.del_status=0 "
                + "and osl.del_status = 0 ";
        // A count query returns exactly one row, so queryForObject yields a number and never an
        // empty result.
        return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
    }

    /**
     * Empty courseIds returns 0 before any SQL is built, because an empty IN list would not be
     * valid.
     */
    @Override
    public Integer getStudentLessonCountTodayByCourseId(Long orgId, Long userId, List<Long> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return 0;
        }
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("userId", userId);
        paramMap.put("courseIds", courseIds);
        paramMap.put("startTime", DateUtil.getCurrentDate());
        paramMap.put("endTime", DateUtil.getDayDiff(1));
        // Same window as getStudentLessonCountToday, further limited to the course ids of the
        // class lesson.
        String sql = "select count(ocl.id) from tts.org_student_lesson osl join tts.org_class_lesson ocl on osl.lesson_id = ocl.id"
                + " where ocl.org_id = :orgId AND ocl.start_time > :startTime AND ocl.end_time <= :endTime AND osl.student_id = :userId AND ocl.del_status=0 "
                + "and osl.del_status = 0 and ocl.course_id IN (:courseIds )";
        return getNamedJdbcTemplate().queryForObject(sql, paramMap, Integer.class);
    }

    /**
     * Reports whether the student has at least one live row in the lesson. No org condition is
     * applied, so the lesson id and user id alone decide.
     */
    @Override
    public boolean isStudentInlesson(Long lessonId, Long userId) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId");
        builder.eq("lessonId", lessonId);
        builder.eq("userId", userId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        List<Long> list = queryForList(builder, Long.class);
        if (CollectionUtils.isNotEmpty(list)) return true;
        return false;
    }


    /**
     * Maps course id to the student's live lesson count in the org. The course is taken from the
     * class lesson, not from the student row's own course_id, and both rows must be live.
     */
    @Override
    public Map<Long, Integer> getStudentLessonCountOfCourses(Long orgId, Long userId, Collection<Long> courseIds) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return Collections.emptyMap();
        }
        final Map<Long, Integer> map = Maps.newHashMap();
        // Courses with no live lessons for the student get no entry.
        String sql = "select count(ocl.id) as cnt,ocl.course_id from tts.org_student_lesson osl "
                + "join tts.org_class_lesson ocl ON osl.lesson_id = ocl.id where  "
                + "ocl.org_id = :orgId AND osl.student_id = :userId AND ocl.course_id in(:courseIds) and osl.del_status = 0 and ocl.del_status = 0 group by (ocl.course_id)";
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("orgId", orgId);
        paramMap.put("userId", userId);
        paramMap.put("courseIds", courseIds);
        // Each grouped row writes one entry. The callback fills the final map, which the method
        // returns after the query completes.
        getNamedJdbcTemplate().query(sql, paramMap, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                map.put(rs.getLong("course_id"), rs.getInt("cnt"));
            }
        });
        return map;
    }

    /**
     * Lesson id to user ids for live rows, like getStudentCount but without any org condition, so
     * rows from every org are included.
     */
    @Override
    public Map<Long, List<Long>> getLessonStudentList(Collection<Long> lessonIds) {
        if (CollectionUtils.isEmpty(lessonIds)) return Maps.newHashMap();
        BatchQueryTemplate<Long, List<OrgStudentLesson>> batch = new ListBatchQueryTemplate<>();
        List<OrgStudentLesson> list = batch.batchQuery(lessonIds, new BatchQueryCallback<Long, List<OrgStudentLesson>>() {

            @Override
            public List<OrgStudentLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId", "userId");
                builder.in("lessonId", querySet);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryList(builder);
            }
        });
        // Groups by lesson id with the user ids as values. Lessons without live rows are absent
        // from the map.
        return CollectorUtil.group(list, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getLessonId();
            }

        }, new Function<OrgStudentLesson, Long>() {

            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getUserId();
            }

        });
    }
    
    /**
     * Returns every row of the org with all columns, both live and soft-deleted, in a single
     * unbatched query.
     */
    @Override
    public List<OrgStudentLesson> getAllByOrgId(Long orgId) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        return queryList(builder);
    }

    /**
     * The reverse of the usual filter. Only soft-deleted rows of the given lessons are returned,
     * with all columns.
     */
    @Override
    public List<OrgStudentLesson> getLessonStudentListDelStatus(Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.in("lessonId", lessonIds);
        builder.eq("delStatus", DeleteStatus.DELETED.getValue());
        return queryList(builder);
    }

    /**
     * The inverse of getLessonStudentList: user id to lesson ids over live rows in every org.
     * Empty studentIds returns an empty map without querying.
     */
    @Override
    public Map<Long, List<Long>> getStudentLessonList(Collection<Long> studentIds) {
        if (CollectionUtils.isEmpty(studentIds)) return Maps.newHashMap();
        BatchQueryTemplate<Long, List<OrgStudentLesson>> batch = new ListBatchQueryTemplate<>();
        List<OrgStudentLesson> list = batch.batchQuery(studentIds, new BatchQueryCallback<Long, List<OrgStudentLesson>>() {

            @Override
            public List<OrgStudentLesson> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId", "userId");
                builder.in("userId", querySet);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryList(builder);
            }
        });
        // The key is the user id and the values are that user's lesson ids, one per live row.
        return CollectorUtil.group(list, new Function<OrgStudentLesson, Long>() {
            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getUserId();
            }

        }, new Function<OrgStudentLesson, Long>() {

            @Override
            public Long apply(OrgStudentLesson arg0) {
                return arg0.getLessonId();
            }

        });
    }

	/**
	 * Returns the student ids of live rows for the given lessons. A student in several lessons
	 * appears once for each row, so callers that need unique ids must deduplicate.
	 */
	@Override
	public List<Long> getUserIdsByLessonIds(Long orgId, Collection<Long> lessonIds) {
		
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Lists.newArrayList();
        }
        BatchQueryTemplate<Long, List<Long>> batch = new ListBatchQueryTemplate<>();
        return batch.batchQuery(lessonIds, new BatchQueryCallback<Long, List<Long>>() {
            @Override
            public List<Long> doQuery(Collection<Long> querySet) {
                SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("userId");
                builder.in("lessonId", querySet);
                builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
                return queryForList(builder, Long.class);
            }
        });
	}
	

    /**
     * Maps lesson id to student ids for lessons whose start time falls in the window, across every
     * org. Both the student row and the class lesson must be live.
     */
    @Override
    public Map<Long, List<Long>> getStudentLessonByStartTime(Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select student.lesson_id as lessonId, student.student_id as userId from tts.org_student_lesson student ");
        sb.append("join tts.org_class_lesson lesson on student.lesson_id = lesson.id and lesson.del_status=0 and student.del_status=0 ");
        // Half-open window on start_time: startTime is inclusive and endTime exclusive, so
        // adjacent windows never share a lesson.
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);

        // Filled row by row in the callback. Lessons with no live students do not appear, because
        // the join yields no row for them.
        final Map<Long, List<Long>> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("userId");
                Long lessonId = rs.getLong("lessonId");
                // Builds lesson id to user ids. getLong turns a SQL NULL into 0.
                if (!result.containsKey(lessonId)) {
                    result.put(lessonId, Lists.<Long>newArrayList());
                }
                result.get(lessonId).add(userId);
            }
        });
        return result;
    }

    /**
     * The same as getStudentLessonByStartTime, except that the window is tested against the class
     * lesson's end_time.
     */
    @Override
    public Map<Long, List<Long>> getStudentLessonByEndTime(Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select student.lesson_id as lessonId, student.student_id as userId from tts.org_student_lesson student ");
        sb.append("join tts.org_class_lesson lesson on student.lesson_id = lesson.id and lesson.del_status=0 and student.del_status = 0");
        // Half-open window on end_time, inclusive at startTime and exclusive at endTime.
        sb.append(" and lesson.end_time >=:startTime and lesson.end_time <:endTime");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);

        final Map<Long, List<Long>> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("userId");
                Long lessonId = rs.getLong("lessonId");
                // Creates the list on the first row for each lesson, then appends that student's
                // id on each later row.
                if (!result.containsKey(lessonId)) {
                    result.put(lessonId, Lists.<Long>newArrayList());
                }
                result.get(lessonId).add(userId);
            }
        });
        return result;
    }

    /**
     * Maps teacher id to the number of student rows in lessons of that org taught by the teacher
     * and already ended. orgId must be non-null or an IllegalArgumentException is thrown.
     */
    @Override
    public Map<Long, Integer> getStudentCountOfTeacher(Long orgId, Collection<Long> teacherIds, Date endTime) {
        Preconditions.checkArgument(orgId != null, "orgId is null!");
        if (CollectionUtils.isEmpty(teacherIds)) {
            return Maps.newHashMap();
        }
        Map<String, Object> params = Maps.newHashMap();
        StringBuilder sb = new StringBuilder();
        // Counts student rows per teacher through the teacher join, so a student in a lesson with
        // two teachers is counted once for each teacher.
        sb.append("select count(student.student_id) as num, teacher.teacher_id as teacherId from tts.org_student_lesson student ");
        // Teacher rows and class lesson rows are joined whatever their del_status. Only the
        // student row's del_status is checked.
        sb.append("join tts.org_teacher_lesson teacher on student.lesson_id = teacher.lesson_id ");
        sb.append("join tts.org_class_lesson lesson on student.lesson_id = lesson.id ");
        sb.append("where student.org_id =:orgId ");
        sb.append("and teacher.teacher_id in (:teacherIds) ");
        params.put("orgId", orgId);
        params.put("teacherIds", teacherIds);
        // :startTime is bound to the current time below, so only lessons that have already ended
        // count. The endTime argument is a lower bound on end_time, not an upper one.
        sb.append("and lesson.end_time <=:startTime and student.del_status = 0 ");
        // With endTime set, the range becomes (endTime, now]. For example, endTime one week ago
        // counts only lessons that ended during the past week. Without it there is no lower bound.
        if (endTime != null) {
            sb.append("and lesson.end_time >:endTime ");
            params.put("endTime", endTime);
        }
        // Taken after the SQL text is built but before the query runs, so "now" is the moment of
        // the call.
        params.put("startTime", new Date());
        sb.append(" group by (teacher.teacher_id)");
        final Map<Long, Integer> result = Maps.newHashMap();
        getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.put(rs.getLong("teacherId"), rs.getInt("num"));
            }
        });
        return result;
    }

    /**
     * Counts student rows, not distinct students, whose lesson ended by now in the org. The class
     * lesson's del_status is not checked.
     */
    @Override
    public Integer getFinishLessonStudentCount(Long orgId) {
        StringBuilder sb = new StringBuilder();
        // Counts student rows of lessons that ended at or before the current time.
        sb.append("select count(student.id) as num from tts.org_student_lesson student ");
        sb.append("join tts.org_class_lesson lesson on student.lesson_id = lesson.id ");
        sb.append("where student.org_id =:orgId and lesson.end_time<=:endTime and student.del_status = 0 ");
        Map<String, Object> params = Maps.newHashMap();
        params.put("orgId", orgId);
        params.put("endTime", new Date());
        return getNamedJdbcTemplate().query(sb.toString(), params, new ResultSetExtractor<Integer>() {

            @Override
            public Integer extractData(ResultSet rs) throws SQLException, DataAccessException {
                // count() always yields one row; the 0 fallback covers an empty result set.
                if (rs.next()) {
                    return rs.getInt("num");
                }
                return 0;
            }
        });
    }
    
    /**
     * Returns full live rows of one lesson, optionally scoped to an org.
     */
    @Override
    public List<OrgStudentLesson> queryStudentsByLessonId(Long orgId, Long lessonId) {
        SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        // A null orgId removes the org filter, so the lesson is matched in every org.
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.eq("lessonId", lessonId);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return queryList(builder);
    }

	/**
	 * props names the columns to select. Null or empty lessonIds returns an immutable empty list,
	 * and the whole collection goes into one IN list without batching.
	 */
	@Override
	public List<OrgStudentLesson> getOrgStudentLessonsByLessonIds(Collection<Long> lessonIds, String... props) {
		if(lessonIds==null || lessonIds.size()<1){
			return Collections.emptyList();
		}
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(props);
		builder.in("lessonId", lessonIds);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		List<OrgStudentLesson> orgStudentLessons = queryList(builder);
		return orgStudentLessons;
	}
	
	/**
	 * Pages through rows by update time for incremental reads. The page bounds come from pageDto
	 * through the builder.
	 */
	@Override
	public List<OrgStudentLesson> getStudentLessonsByPage(Date startTime, Date endTime, PageDto pageDto) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
		// The update-time window applies only when startTime is set. Without it, the page spans
		// all rows, including soft-deleted ones.
		if(startTime!=null){
			builder.ge("updateTime", startTime);
			builder.le("updateTime", endTime);
		}
		builder.setPage(pageDto);
		return queryList(builder);
	}

	/**
	 * Sets start_status for every row of the given lessons, across all orgs and whatever their
	 * del_status, and stamps update_time with the call time.
	 */
	@Override
	public void batchUpdateStatus(Collection<Long> lessonIds, int status) {
		// The start_status != :status guard leaves rows already in the target state untouched, so
		// their update_time keeps its old value.
		String sql = "update tts.org_student_lesson set start_status=:status,update_time=:updateTime where lesson_id in (:ids) AND start_status != :status";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("updateTime", new Date());
		map.put("ids", lessonIds);
		getNamedJdbcTemplate().update(sql, map);
	}

    /**
     * Sets kexiao_status for every row of the given lessons with the same scope rules as
     * batchUpdateStatus, so soft-deleted rows are updated too.
     */
    @Override
    public void batchUpdateKexiaoStatus(Collection<Long> lessonIds, int status) {
        // The same guard as batchUpdateStatus, applied to kexiao_status.
        String sql = "update tts.org_student_lesson set kexiao_status=:status,update_time=:updateTime where lesson_id in (:ids) AND kexiao_status != :status";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("status", status);
        map.put("updateTime", new Date());
        map.put("ids", lessonIds);
        getNamedJdbcTemplate().update(sql, map);
    }

	/**
	 * Updates the kexiao status of single student-lesson pairs, one pair per sign. Rows already at
	 * the target status keep their update_time.
	 */
	@Override
	public void batchUpdateKexiaoStatusBySign(List<OrgLessonSign> signs, int status) {
		// A null or empty list returns without touching the database.
		if(signs==null || signs.size()<1){
			return;
		}
		log.info("[Param] sign={},status={}",signs,status);
		String sql = "update tts.org_student_lesson set kexiao_status=:status,update_time=:updateTime where lesson_id = :lessonId AND student_id=:userId AND kexiao_status != :status";
		@SuppressWarnings("unchecked")
		Map<String, Object>[] list = new HashMap[signs.size()];
		for (int i = 0; i < list.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status", status);
			// Each map gets its own Date, so rows in one batch may carry update times a few
			// milliseconds apart.
			map.put("updateTime", new Date());
			map.put("lessonId", signs.get(i).getLessonId());
			map.put("userId", signs.get(i).getUserId());
			list[i]=map;
		}
		getNamedJdbcTemplate().batchUpdate(sql, list);
	}
	
	/**
	 * Moves the given students of one lesson from oldType to newType. Null or empty userIds, or a
	 * null lessonId, returns without querying.
	 */
	@Override
	public void batchUpdateLessonType(Collection<Long> userIds, Long lessonId, int newType, int oldType) {
		if(userIds==null || userIds.size()<1 || lessonId==null){
			return;
		}
		// Only rows still at oldType change, so rows already moved to another type are left alone.
		String sql = "update tts.org_student_lesson set lesson_type =:newType,update_time=:updateTime where lesson_id = :lessonId AND student_id in (:userIds) and lesson_type=:oldType";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("newType", newType);
		map.put("updateTime", new Date());
		map.put("lessonId", lessonId);
		map.put("userIds", userIds);
		map.put("oldType", oldType);
		getNamedJdbcTemplate().update(sql, map);
	}

    /**
     * One statistics row per student in the course, built from live rows in the org. Students with
     * no live rows in the course are absent from the list.
     */
    @Override
    public List<StudentLessonStatistics> getStudentLessonCounter(final long orgId, Collection<Long> userIds, long courseId) {
        // finished is sum(kexiao_status), which equals the number of finished lessons only while
        // kexiao_status holds 0 or 1. With durations 60, 90 and 30 and statuses 1, 0, 1, the row
        // is total 3, finished 2, total_time 180, finished_time 90, left_time 90.
        String sql = "select student_id,course_id,count(1) as total,sum(kexiao_status) as finished,"
                + "sum(lesson_duration) as total_time,sum(if(kexiao_status=1,lesson_duration,0)) as finished_time,"
                + "sum(if(kexiao_status=0,lesson_duration,0)) as left_time from tts.org_student_lesson where org_id=:orgId AND student_id in (:userIds) and course_id=:courseId and del_status = 0 group by course_id,student_id";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userIds", userIds);
        param.put("orgId", orgId);
        param.put("courseId", courseId);
        // The shared builder fills course, user, counts and times from the row aliases. orgId
        // comes from the argument, not from the row.
        List<StudentLessonStatistics> statisticsList = getNamedJdbcTemplate().query(sql, param, new RowMapper<StudentLessonStatistics>() {

            @Override
            public StudentLessonStatistics mapRow(ResultSet rs, int rowNum) throws SQLException {
                StudentLessonStatistics statistics = buildStudentLessonStatistics(orgId, rs);
                return statistics;
            }
        });
        return statisticsList;
    }

    /**
     * Pages through per-course, per-student statistics for a whole org. There is no ORDER BY, so
     * group order across pages depends on the database.
     */
    @Override
    public List<StudentLessonStatistics> getStudentLessonCounterList(final long orgId, PageDto pageDto) {
        // pageNum is 1-based. Page 3 with size 20 gives offset 40, and page 1 gives offset 0.
        int start = (pageDto.getPageNum() - 1) * pageDto.getPageSize();
        // kexiaoTime adds kexiao_duration only for finished rows of lesson_type -1 or 1. Type 2
        // rows still count toward total, finished, leftCount and the time sums.
        String sql = "select sl.student_id ,sl.course_id ,count(1) as total,sum(if(kexiao_status = 1,1,0)) as finished,"
        		+ "sum(lesson_duration) as total_time,sum(if(kexiao_status=1,lesson_duration,0)) as finished_time,sum(if(kexiao_status=0,lesson_duration,0))"
        		+ " as left_time,sum(if(kexiao_status=0,1,0)) as leftCount,sum(lesson_duration) as totalArrangeTime,sum(if(kexiao_status=1 "
        		+ "and lesson_type in (-1,1),kexiao_duration,0)) as kexiaoTime "
        		+ "from tts.org_student_lesson sl where sl.del_status= 0 "
        		+ " and lesson_type in (-1,1,2)"
        		+ " and sl.org_id=:orgId "
        		+ " group by sl.course_id,sl.student_id limit :start,:limit";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orgId", orgId);
        param.put("start", start);
        param.put("limit", pageDto.getPageSize());
        // The base fields come from buildStudentLessonStatistics. The extra columns only this
        // query selects are then added to the same object.
        List<StudentLessonStatistics> counters = getNamedJdbcTemplate().query(sql, param, new RowMapper<StudentLessonStatistics>() {

            @Override
            public StudentLessonStatistics mapRow(ResultSet rs, int rowNum) throws SQLException {
                StudentLessonStatistics statistics = buildStudentLessonStatistics(orgId, rs);
                statistics.setLeftCount(rs.getLong("leftCount"));
                statistics.setTotalArrangeTime(rs.getLong("totalArrangeTime"));
                statistics.setKexiaoTime(rs.getLong("kexiaoTime"));
                statistics.setOrgId(orgId);
                return statistics;
            }
        });
        return counters;
    }

    /**
     * Every query passed here must alias course_id, student_id, total, finished, total_time,
     * left_time and finished_time, or getLong throws.
     */
    private StudentLessonStatistics buildStudentLessonStatistics(final long orgId, ResultSet rs) throws SQLException {
        // Copies the seven aliased columns into a new object. getLong maps a SQL NULL sum to 0, so
        // groups with null durations report 0 times.
        StudentLessonStatistics statistics = new StudentLessonStatistics();
        statistics.setOrgId(orgId);
        statistics.setCourseId(rs.getLong("course_id"));
        statistics.setUserId(rs.getLong("student_id"));
        statistics.setTotalCount(rs.getLong("total"));
        statistics.setFinishedCount(rs.getLong("finished"));
        statistics.setTotalTime(rs.getLong("total_time"));
        statistics.setLeftTime(rs.getLong("left_time"));
        statistics.setFinishedTime(rs.getLong("finished_time"));
        return statistics;
    }

    /**
     * Maps each student to the number of future live lessons in one course.
     */
    @Override
    public Map<Long, Integer> getStudentsLeftLessonMap(Long orgId, Long courseId, Collection<Long> userIds) {
        final Map<Long, Integer> map = Maps.newHashMap();
        // The cl conditions in WHERE drop rows with no matching class lesson, so this left join
        // keeps only matched rows. Only lessons starting after the database's now() count as left.
        String sql = "select sl.student_id, count(sl.id) as leftLessons, cl.course_id from tts.org_student_lesson sl"
                + " left join tts.org_class_lesson cl on sl.lesson_id = cl.id "
                + " where sl.org_id=:orgId and sl.student_id in (:userIds) and cl.course_id=:courseId"
                + " and sl.del_status = 0 and cl.del_status = 0 and cl.start_time > now() "
                + " group by sl.student_id, cl.course_id";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userIds", userIds);
        param.put("orgId", orgId);
        param.put("courseId", courseId);
        getNamedJdbcTemplate().query(sql, param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                // Students with no future lessons in the course get no entry.
                map.put(rs.getLong("student_id"), rs.getInt("leftLessons"));
            }
        });
        return map;
    }

    @Override
    public Map<Long, List<Long>> getStudentCourseLessonMap(Long orgId, Long courseId, Collection<Long> userIds) {
        // Maps each student to their live lesson ids in one course.
        final Map<Long, List<Long>> map = Maps.newHashMap();
        // Course membership comes from the class lesson's course_id, and matching rows in both
        // tables must be live.
        String sql = "select sl.student_id, sl.lesson_id from tts.org_student_lesson sl" + " left join tts.org_class_lesson cl on sl.lesson_id = cl.id "
                + " where sl.org_id=:orgId and sl.student_id in (:userIds) and cl.course_id=:courseId" + " and sl.del_status = 0 and cl.del_status = 0";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userIds", userIds);
        param.put("orgId", orgId);
        param.put("courseId", courseId);
        getNamedJdbcTemplate().query(sql, param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("student_id");
                Long lessonId = rs.getLong("lesson_id");
                // Lazily creates each student's list, so a student with no rows has no key rather
                // than an empty list.
                List<Long> lessons = map.get(userId);
                if (lessons == null) {
                    lessons = Lists.newArrayList();
                    map.put(userId, lessons);
                }
                lessons.add(lessonId);
            }
        });
        return map;
    }

    /**
     * Returns live student rows whose class lesson belongs to one of the courses, across every
     * org. The class lesson's del_status is not checked.
     */
    @Override
    public List<OrgStudentLesson> getOrgStudentLessonsByCourseIds(Collection<Long> courseIds) {
        // Course is taken from the class lesson. Only lesson_id, kexiao_status, id and student_id
        // are filled in the result objects.
        String sql = "select sl.* from tts.org_student_lesson sl left join tts.org_class_lesson cl on sl.lesson_id = cl.id where cl.course_id in (:courseIds) AND sl.del_status=0";
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("courseIds", courseIds);
        List<OrgStudentLesson> counters = getNamedJdbcTemplate().query(sql, param, new RowMapper<OrgStudentLesson>() {

            @Override
            public OrgStudentLesson mapRow(ResultSet rs, int rowNum) throws SQLException {
                OrgStudentLesson lesson = new OrgStudentLesson();
                lesson.setLessonId(rs.getLong("lesson_id"));
                lesson.setKexiaoStatus(rs.getInt("kexiao_status"));
                lesson.setId(rs.getLong("id"));
                lesson.setUserId(rs.getLong("student_id"));
                return lesson;
            }
        });
        return counters;
    }

	/**
	 * Returns per-student, per-course class hour summaries over live rows of one org. Null or
	 * empty studentIds gives an empty list without querying. Here kexiaoTime sums lesson_duration
	 * of finished rows, whereas getStudentLessonCounterList sums kexiao_duration and limits it to
	 * some lesson types.
	 */
	@Override
	public List<StudentClasHourDocument> queryStudentClassHours(Set<Long> studentIds, Long orgId) {
		
		if(GenericsUtils.isNullOrEmpty(studentIds)){
			return GenericsUtils.emptyList();
		}
		
		
		// finished is sum(kexiao_status), as in getStudentLessonCounter. lesson_type is selected
		// but never read.
		String sql = "select sl.student_id as userId,sl.course_id as courseId,count(1) as total,sum(kexiao_status) as finished,"
                + "sum(if(kexiao_status=0,1,0)) as leftCount,lesson_type,"
                + "sum(lesson_duration) as totalArrangeTime,sum(if(kexiao_status=1,lesson_duration,0)) as kexiaoTime "
                + "from tts.org_student_lesson sl "
                + " where sl.del_status= 0 and sl.student_id in (:studentIds) and sl.org_id=:orgId "
                + " group by sl.student_id,sl.course_id"; 
        Map<String, Object> param = Maps.newHashMap();
        param.put("studentIds", studentIds);
        param.put("orgId", orgId);
        final List<StudentClasHourDocument> ret = Lists.newArrayList();
        
        // The extractor collects rows into ret and returns null. The outer method returns ret, not
        // the extractor's value.
        getNamedJdbcTemplate().query(sql, param, new ResultSetExtractor<StudentClasHourDocument>() {
			@Override
			public StudentClasHourDocument extractData(ResultSet rs) throws SQLException, DataAccessException {
				// Reads every row itself, since a ResultSetExtractor must advance the cursor. Each
				// group becomes one document.
				while(rs.next()){
					Long userId = rs.getLong("userId");
					Long courseId = rs.getLong("courseId");
					Long total = rs.getLong("total");
					Long finished = rs.getLong("finished");
					Long leftCount = rs.getLong("leftCount");
					Long totalArrangeTime = rs.getLong("totalArrangeTime");
					Long kexiaoTime = rs.getLong("kexiaoTime");
					
					StudentClasHourDocument scd = new StudentClasHourDocument();
					scd.setUserId(userId);
					scd.setCourseId(courseId);
					scd.setTotal(total);
					scd.setFinished(finished);
					scd.setLeftCount(leftCount);
					scd.setTotalArrangeTime(totalArrangeTime);
					scd.setKexiaoTime(kexiaoTime);
					
					ret.add(scd);
				}
				return null;
			}
        });
        return ret;
	}

	/**
	 * Returns live rows of one org, narrowed by course and user when those collections are given,
	 * selecting the columns named in props.
	 */
	@Override
    public List<OrgStudentLesson> getByCourseIdsUserIds(@NonNull Long orgId, Collection<Long> courseIds, Collection<Long> userIds,
												 String... props) {
		// Throws NullPointerException with the message "orgId" before any query is built.
		if (orgId == null) {
			throw new NullPointerException("orgId");
		}
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(props);
		builder.eq("orgId", orgId);
		// An empty or null courseIds or userIds drops that filter, widening the match to the whole
		// org.
		if (CollectionUtils.isNotEmpty(courseIds)) {
			builder.in("courseId", courseIds);
		}
		if (CollectionUtils.isNotEmpty(userIds)) {
			builder.in("userId", userIds);
		}
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		return queryList(builder);
	}
	
	/**
	 * Returns one student's live rows in one course of an org. A null kexiaoStatus leaves that
	 * status unfiltered.
	 */
	@Override
	public List<OrgStudentLesson> getByUserIdAndClassId(Long orgId, long userId, long classId, Integer kexiaoStatus,
			String... props) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(props);
		builder.eq("orgId", orgId);
		builder.eq("userId", userId);
		// classId is matched against the courseId column.
		builder.eq("courseId", classId);
		if(kexiaoStatus!=null){
			builder.eq("kexiaoStatus", kexiaoStatus);
		}
		builder.eq("delStatus",DeleteStatus.NORMAL.getValue());
		return queryList(builder);
		
	}

	/**
	 * The same as the overload above, with an optional lesson type filter added.
	 */
	@Override
	public List<OrgStudentLesson> getByUserIdAndClassId(Long orgId, long userId, long classId, Integer kexiaoStatus, Collection<Integer> lessonTypes, String... props) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(props);
		builder.eq("orgId", orgId);
		builder.eq("userId", userId);
		builder.eq("courseId", classId);
		if (kexiaoStatus != null) {
			builder.eq("kexiaoStatus", kexiaoStatus);
		}
		// A null or empty lessonTypes leaves lesson type unfiltered.
		if (lessonTypes != null && lessonTypes.size() > 0) {
			builder.in("lessonType", lessonTypes);
		}
		builder.eq("delStatus",DeleteStatus.NORMAL.getValue());
		return queryList(builder);

	}

	/**
	 * Fetches the live row for one lesson and one student through uniqueResult, with no org
	 * condition.
	 */
	@Override
	public OrgStudentLesson getByLessonIdAndUserId(Long lessonId, Long userId) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
		builder.eq("lessonId", lessonId);
		builder.eq("userId", userId);
		builder.eq("delStatus",DeleteStatus.NORMAL.getValue());
		return uniqueResult(builder);
	}

	/**
	 * Returns live rows matching both id collections, with the columns named in prop.
	 */
	@Override
	public List<OrgStudentLesson> getByLessonIdsStudentIds(Collection<Long> lessonIds, Collection<Long> userIds,
			String... prop) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(prop);
		// Empty lessonIds or userIds gives an empty list without querying.
		if(CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(userIds)){
			return Lists.newArrayList();
		}
		builder.in("lessonId", lessonIds);
		builder.in("userId", userIds);
		builder.eq("delStatus",DeleteStatus.NORMAL.getValue());
		return queryList(builder);
	}

	/**
	 * The same match as getByLessonIdsStudentIds, but the caller chooses the del_status to match
	 * instead of it being fixed to live.
	 */
	@Override
	public List<OrgStudentLesson> getByLessonIdsAndUserIds(Collection<Long> lessonIds, Collection<Long> userIds,
			Integer delStatus, String... prop) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(prop);
		if(CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(userIds)){
			return Lists.newArrayList();
		}
		builder.in("lessonId", lessonIds);
		builder.in("userId", userIds);
		// A null delStatus returns live and soft-deleted rows together.
		if(delStatus!=null) {
			builder.eq("delStatus",delStatus);
		}
		return queryList(builder);
	}

	/**
	 * Returns rows of one org for the given lessons and users, whatever their del_status, with the
	 * columns named in prop.
	 */
	@Override
	public List<OrgStudentLesson> getAllStuLessonsBy(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds,
			String... prop) {
		// No del_status filter. Only lessonIds is checked for emptiness before use.
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(prop);
		if(CollectionUtils.isEmpty(lessonIds)){
			return Lists.newArrayList();
		}
		builder.eq("orgId", orgId);
		builder.in("lessonId", lessonIds);
		builder.in("userId", userIds);
		return queryList(builder);
	}

	/**
	 * Maps course id to the number of finished live rows for the given users. For example, two
	 * users with 3 and 4 finished lessons in course 7 give {7: 7}. Courses with none are absent.
	 */
	@Override
	public Map<Long, Integer> getFinishCount(Long orgId, Collection<Long> courseIds, Collection<Long> userIds) {
		Preconditions.checkArgument(orgId != null, "orgId is null!");
		if (CollectionUtils.isEmpty(courseIds)) {
			return Maps.newHashMap();
		}
		Map<String, Object> params = Maps.newHashMap();
		StringBuilder sb = new StringBuilder();
		// Finished live rows per course, summed over all given users rather than split per user.
		sb.append("select course_id,count(id) as finished ");
		sb.append("from tts.org_student_lesson ");
		sb.append("where org_id=:orgId AND student_id in(:userId) and course_id in(:courseId) and del_status = 0 and kexiao_status = 1 ");
		sb.append("group by course_id ");
		params.put("orgId", orgId);
		params.put("userId", userIds);
		params.put("courseId", courseIds);
		final Map<Long, Integer> result = Maps.newHashMap();
		getNamedJdbcTemplate().query(sb.toString(), params, new RowCallbackHandler() {

			@Override
			public void processRow(ResultSet rs) throws SQLException {
				result.put(rs.getLong("course_id"), rs.getInt("finished"));
			}
		});
		return result;
	}

	/**
	 * Sets the duration on one lesson's rows for the given students and stamps update_time. Empty
	 * userIds returns without querying.
	 */
	@Override
	public void batchUpdateLessonDuration(Collection<Long> userIds, Integer duration,Long lessonId) {
		if(CollectionUtils.isEmpty(userIds)){
			return;
		}
		// Applies whatever the rows' del_status, so soft-deleted rows get the new duration too.
		String sql = "update tts.org_student_lesson set lesson_duration=:duration,update_time=:updateTime where student_id in (:userIds) AND lesson_id = :lessonId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("duration", duration);
		map.put("updateTime", new Date());
		map.put("userIds", userIds);
		map.put("lessonId", lessonId);
		getNamedJdbcTemplate().update(sql, map);
	}

	/**
	 * Pages through rows changed within the update-time range, live and soft-deleted alike, since
	 * no delStatus condition is applied.
	 */
	@Override
	public List<OrgStudentLesson> getStuLessonsByUpdateTime(Date startTime, Date endTime, PageDto pageDto) {
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
		// Both bounds are inclusive. A null pageDto returns every matching row.
		builder.ge("updateTime", startTime);
		builder.le("updateTime",endTime);
		if(pageDto!=null){
			builder.setPage(pageDto);
		}
		return queryList(builder);
	}
	
	/**
	 * Sets kexiao status by row id, across orgs and whatever the rows' del_status.
	 */
	@Override
	public void batchUpdateKexiaoStatusById(Collection<Long> ids, int status) {
		// The kexiao_status != :status guard keeps update_time unchanged on rows already at the
		// target status.
		String sql = "update tts.org_student_lesson set kexiao_status=:status,update_time=:updateTime where id in (:ids) AND kexiao_status != :status";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("updateTime", new Date());
		map.put("ids", ids);
		getNamedJdbcTemplate().update(sql, map);	
	}

	/**
	 * Sets start status by row id, across orgs and whatever the rows' del_status.
	 */
	@Override
	public void batchUpdateStartStatusById(Collection<Long> ids, int status) {
		// The start_status != :status guard keeps update_time unchanged on rows already at the
		// target status.
		String sql = "update tts.org_student_lesson set start_status=:status,update_time=:updateTime where id in (:ids) AND start_status != :status";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("updateTime", new Date());
		map.put("ids", ids);
		getNamedJdbcTemplate().update(sql, map);	
	}

	/**
	 * Counts live rows of the given lessons, not distinct students, and with no org condition. A
	 * student in two of the lessons adds 2.
	 */
	@Override
	public Integer countLessonStudent(Collection<Long> lessonIds) {		
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder();
        builder.count("id");
        builder.in("lessonId", lessonIds);
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        Integer result = queryForObject(builder, Integer.class);
        // A null count from the query is reported as 0.
        return result != null ? result : 0;
	}

	/**
	 * For example, lessons {1, 2} and students {8, 9}, where student 8 has live rows in both
	 * lessons and student 9 in none, gives {8: 2}.
	 */
	@Override
	public Map<Long, Integer> mapStuLessonCount(Collection<Long> lessonIds, Collection<Long> studentUserIds) {
		final Map<Long, Integer> result = new HashMap<Long, Integer>();
		// Counts live rows per student over the given lessons. Students with none get no entry.
		String sql = "SELECT student_id,count(id) AS num FROM tts.org_student_lesson WHERE lesson_id IN (:lessonIds) "
				+ "AND student_id IN(:studentUserIds) AND del_status=0 "
				+ "GROUP BY student_id ";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lessonIds", lessonIds);
		params.put("studentUserIds", studentUserIds);
		getNamedJdbcTemplate().query(sql, params, new RowCallbackHandler() {
			
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				result.put(rs.getLong("student_id"), rs.getInt("num"));				
			}
		});
		return result;
	}

	/**
	 * Groups on the student row's own course_id column, unlike the joined queries that take the
	 * course from the class lesson.
	 */
	@Override
	public Map<Long, Map<Long, Integer>> mapCourseStuLessonCount(Collection<Long> lessonIds) {
		final Map<Long, Map<Long, Integer>> result = new HashMap<Long, Map<Long, Integer>>();
		// Builds a map from course to a map from student to live row count.
		String sql = "SELECT course_id,student_id,count(id) AS num "
				+ "FROM tts.org_student_lesson WHERE lesson_id IN (:lessonIds) "
				+ "AND del_status=0 GROUP BY course_id,student_id ";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lessonIds", lessonIds);
		getNamedJdbcTemplate().query(sql, params, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				Long courseId = rs.getLong("course_id");
				Long studentUserId = rs.getLong("student_id");
				Integer num = rs.getInt("num");
				// Creates the inner map on a course's first row. Each (course, student) pair
				// occurs once per result set because of the GROUP BY.
				Map<Long, Integer> stuCountMap = result.get(courseId);
				if (stuCountMap == null) {					
					stuCountMap = new HashMap<Long, Integer>();
					result.put(courseId, stuCountMap);
				}
				stuCountMap.put(studentUserId, num);
			}
		});
		return result;
	}

	/**
	 * Maps each lesson in arrangeLessonIds to a tuple of finished count and total live row count.
	 * Null or empty arrangeLessonIds gives an empty map without querying, and lessons with no live
	 * rows are absent.
	 */
	@Override
	public Map<Long, TwoTuple<Integer, Integer>> countStudentNumsWithLessonIds(final List<Long> finishLessonIds,
			List<Long> arrangeLessonIds) {

		Map<String, Object> params = Maps.newHashMap();
		
		if(GenericsUtils.isNullOrEmpty(arrangeLessonIds)){
			return GenericsUtils.emptyMap();
		}
		
		// count counts every live row with a non-null student_id, and kexiaoCount counts those
		// with kexiao_status=1.
		String sql = "select lesson_id ,count(student_id) as count ,sum(if(kexiao_status=1,1,0)) as kexiaoCount from tts.org_student_lesson where lesson_id in (:lessonIds)"
				+ " and del_status = 0 group by lesson_id";

		params.put("lessonIds", arrangeLessonIds);
		final Map<Long, TwoTuple<Integer, Integer>> retMap = Maps.newHashMap();
		getNamedJdbcTemplate().query(sql, params, new ResultSetExtractor<String>() {
			@Override
			public String extractData(ResultSet rs) throws SQLException, DataAccessException {

				while (rs.next()) {
					Long lessonId = rs.getLong("lesson_id");
					Long count = rs.getLong("count");
					Long kexiaoCount = rs.getLong("kexiaoCount");
					Integer hasFinishCount = 0;
					// Finished counts are kept only for lessons listed in finishLessonIds, and
					// other lessons report 0. A lesson with 5 rows, 3 of them kexiao_status=1,
					// maps to (3, 5) if listed and (0, 5) if not. finishLessonIds must be non-null
					// whenever a row comes back.
					if (finishLessonIds.contains(lessonId)) {
						hasFinishCount = kexiaoCount.intValue();
					}
					// The tuple order is (finished, total), so the first value is 0 for lessons
					// not listed in finishLessonIds even when some of their rows are finished.
					retMap.put(lessonId, TupleUtil.tuple(hasFinishCount, count.intValue()));
				}

				return null;
			}
		});
		return retMap;
	}

	/**
	 * Null or empty lessonIds returns an empty list before any query. Despite the method name, the
	 * result is the lessons that do have finished rows.
	 */
	@Override
	public List<Long> filterNoKexiaoLessons(Collection<Long> lessonIds) {
		if(lessonIds == null || lessonIds.isEmpty()){
			return GenericsUtils.emptyList();
		}
		// Returns lesson ids that have a live row with kexiao_status=1, once for each such row.
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("lessonId");
		builder.in("lessonId", lessonIds);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		builder.eq("kexiaoStatus", 1);
		return queryForList(builder, Long.class);
	}
	
	/**
	 * Returns the student ids of live rows in the given courses, across every org. Null or empty
	 * courseIds returns an empty list without querying.
	 */
	@Override
	public List<Long> listUserIdsByCourseIds(Collection<Long> courseIds) {
		if(courseIds == null || courseIds.isEmpty()){
			return GenericsUtils.emptyList();
		}
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder("student_id");
		builder.in("courseId", courseIds);
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		// A student appears once for each live row in the given courses.
		return queryForList(builder, Long.class);
	}
	
	/**
	 * Returns live rows of one org for the given users, optionally narrowed by lesson type, with
	 * the columns named in props. Null or empty userIds returns an empty list before any query.
	 */
	@Override
	public List<OrgStudentLesson> listByUserIdsAndLessonType(long orgId, Collection<Long> userIds, Collection<Integer> lessonTypes, String... props) {
		if(userIds == null || userIds.isEmpty()){
			return GenericsUtils.emptyList();
		}
		SingleSqlBuilder<OrgStudentLesson> builder = createSqlBuilder(props);
		builder.in("userId", userIds);
		builder.eq("orgId", orgId);
		// A null or empty lessonTypes leaves lesson type unfiltered.
		if (lessonTypes != null && lessonTypes.size() > 0) {
			builder.in("lessonType", lessonTypes);
		}
		builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
		return queryList(builder);
	}

	/**
	 * Finds every student and course, in any org, whose live rows mix positive and negative lesson
	 * types. Each match is returned as an underscore-joined key string.
	 */
	@Override
	public List<String> getMixArrangeLesson() {
		// c1 counts rows with positive lesson_type and c2 rows with negative lesson_type, and
		// lesson_type 0 falls in neither. HAVING keeps only groups that have both kinds.
		String sql = "select org_id,course_id,student_id,sum(if(lesson_type>0,1,0)) as c1, sum(if(lesson_type<0,1,0)) as c2 from tts.org_student_lesson where del_status=0 " +
				"group by org_id,course_id,student_id having c1>0 and c2>0";
		// Runs without parameters, since the SQL has no placeholders.
		return getNamedJdbcTemplate().query(sql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet resultSet, int i) throws SQLException {
				long courseId=resultSet.getLong("course_id");
				long userId=resultSet.getLong("student_id");
				long orgId=resultSet.getLong("org_id");
				long count=resultSet.getLong("c2");
				// Key format is org_user_course_negativeCount, e.g. org 5, user 9, course 3 with 2
				// negative rows gives "5_9_3_2".
				return orgId+"_"+userId+"_"+courseId+"_"+count;
			}
		});
	}

	/**
	 * Limited to the given org by a bound orgId, and returns the same key strings as
	 * getMixArrangeLesson.
	 */
	@Override
	public List<String> getMixArrangeLessonByOrgId(Long orgId) {
		String sql = "select org_id,course_id,student_id,sum(if(lesson_type>0,1,0)) as c1, sum(if(lesson_type<0,1,0)) as c2 from tts.org_student_lesson where del_status=0 and org_id=:orgId" +
				" group by org_id,course_id,student_id having c1>0 and c2>0";
		Map<String,Object> map=new HashMap<>();
		map.put("orgId",orgId);
		return getNamedJdbcTemplate().query(sql,map , new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet resultSet, int i) throws SQLException {
				long courseId=resultSet.getLong("course_id");
				long userId=resultSet.getLong("student_id");
				long orgId=resultSet.getLong("org_id");
				long count=resultSet.getLong("c2");
				// Same key format as getMixArrangeLesson, but limited to one org.
				return orgId+"_"+userId+"_"+courseId+"_"+count;
			}
		});
	}
}
