/*
 * Reads teacher-to-lesson assignments from the tts.org_teacher_lesson table and reshapes them into
 * lists, sets and maps keyed by teacher, lesson or course. Simple lookups go through the
 * SingleSqlBuilder from the support base, using entity property names such as orgId, lessonId and
 * teacherId. Reports filtered by time window or aggregated over lesson durations use hand-written
 * SQL that joins tts.org_class_lesson, run through the named-parameter JDBC template. Each method
 * builds its own builder or parameter map and result container, so no state is shared between
 * calls. Time windows are half-open: start inclusive, end exclusive.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgTeacherLesson;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.util.GenericsUtils;
import com.ixtavan.tianxiao.util.ThreeTuple;
import com.ixtavan.tianxiao.util.TupleUtil;
import com.ixtavan.tianxiao.util.TwoTuple;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;
import com.ixtavan.tianxiao.util.query.BatchQueryCallback;
import com.ixtavan.tianxiao.util.query.BatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.ListBatchQueryTemplate;
import com.ixtavan.tianxiao.util.query.MapBatchQueryTemplate;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * Spring repository that hands the OrgTeacherLesson entity type to the generic JDBC support base;
 * every builder from createSqlBuilder targets that entity, and the raw SQL methods address the
 * joined tables by their tts schema names.
 */
@Repository
public class OrgTeacherLessonDaoImpl extends JdbcTemplateDaoSupport<OrgTeacherLesson> implements OrgTeacherLessonDao {

    private static final Logger log = LoggerFactory.getLogger(OrgTeacherLessonDaoImpl.class);

    public OrgTeacherLessonDaoImpl() {
        super(OrgTeacherLesson.class);
    }

    /**
     * Always filters by orgId, which must be positive; a null or empty teacherIds adds no teacher
     * filter, so the whole organisation's rows come back. queryProps limits the selected
     * properties.
     */
    @Override
    public List<OrgTeacherLesson> queryTeacherLessons(Long orgId, Collection<Long> teacherIds, String... queryProps) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");

        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder(queryProps);
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(teacherIds)) {
            builder.in("teacherId", teacherIds);
        }

        return queryList(builder);
    }

    /**
     * orgId is used as given, with no positivity check. An empty lessonIds collection drops the
     * lesson filter, and a blank query drops the teacherName filter, so the minimum filter is
     * orgId alone.
     */
    @Override
    public List<OrgTeacherLesson> queryTeacherLessonsByLessonIds(String query, Long orgId, Collection<Long> lessonIds,
                                                                 String... queryProps) {
        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder(queryProps);

        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(lessonIds)) {
            builder.in("lessonId", lessonIds);
        }
        // Only a non-blank query adds the teacherName LIKE condition with MatchMode.ANYWHERE, so
        // whitespace-only input is treated as no filter.
        if (StringUtils.isNotBlank(query)) {
            builder.like("teacherName", query, MatchMode.ANYWHERE);
        }

        return queryList(builder);
    }

    /**
     * Returns lessonId to teacherId; an empty or null lessonIds returns an immutable empty map
     * before any query runs, so callers must not write into the result.
     */
    @Override
    public Map<Long, Long> queryLessonTeacherIdMap(final Long orgId, Collection<Long> lessonIds) {
        if (CollectionUtils.isEmpty(lessonIds)) {
            return Collections.emptyMap();
        }

        // The template passes querySet collections drawn from lessonIds to doQuery, and each call
        // runs one query and returns its own map.
        return new MapBatchQueryTemplate<Long, Long>().batchQuery(lessonIds,
                new BatchQueryCallback<Long, Map<Long, Long>>() {
                    @Override
                    public Map<Long, Long> doQuery(Collection<Long> querySet) {
                        SingleSqlBuilder<OrgTeacherLesson> builder =
                                OrgTeacherLessonDaoImpl.this.createSqlBuilder();
                        builder.select("teacherId");
                        builder.select("lessonId");
                        // A null orgId skips the organisation filter, so lessons are matched
                        // across all organisations.
                        if (orgId != null) {
                            builder.eq("orgId", orgId);
                        }
                        builder.in("lessonId", querySet);
                        // Grouping by lessonId yields one row per lesson, so the map holds a
                        // single teacherId per lesson even when several teachers share it.
                        builder.group("lessonId");

                        final Map<Long, Long> result = Maps.newHashMap();
                        // toSql and collectConditionValue are called again for the real query
                        // below, so the logged SQL and parameters match what is executed.
                        log.debug("query lessonTeacher id map sql:{}, params:{}", builder.toSql(), builder
                                .collectConditionValue());
                        getNamedJdbcTemplate().query(builder.toSql(), builder.collectConditionValue(),
                                new RowCallbackHandler() {
                                    @Override
                                    public void processRow(ResultSet rs) throws SQLException {
                                        result.put(rs.getLong("lessonId"), rs.getLong("teacherId"));
                                    }
                                });

                        return result;
                    }
                });
    }
    
    
    /**
     * Both ids must be positive. Despite the method name, the values returned are the teacherId
     * column for the lesson within the organisation, one per matching row.
     */
    @Override
    public List<Long> getUserIds( Long lessonId,Long orgId ){
    	Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");
    	Preconditions.checkArgument(lessonId != null && lessonId > 0L, "lessonId is illegal");
        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder();
        builder.select("teacherId");
        builder.eq("orgId", orgId);
        builder.eq("lessonId", lessonId);
    	return queryForList(builder, Long.class);
    }

    /**
     * Returns the lessonId of each row for this teacher in the organisation; only orgId is
     * validated, and teacherId is passed to eq as given.
     */
    @Override
    public List<Long> queryTeacherLessons(Long orgId, Long teacherId) {
        Preconditions.checkArgument(orgId != null && orgId > 0L, "orgId is illegal");

        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder("lessonId");
        builder.eq("orgId", orgId);
        builder.eq("teacherId", teacherId);

        return queryForList(builder, Long.class);
    }

    /**
     * 是不是老师上的课
     */
    @Override
    public boolean isTeacherInLesson(Long lessonId, Long userId) {
        // No orgId condition is applied here, so a lesson id and teacher id match across all
        // organisations; any matching row gives true.
        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder("lessonId");
        builder.eq("lessonId", lessonId);
        builder.eq("teacherId", userId);

        List<Long> list = queryForList(builder, Long.class);
        if (CollectionUtils.isNotEmpty(list)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public OrgTeacherLesson getByLessonId(Long orgId, Long lessonId) {
        // Returns the first row of the list when several teachers share the lesson, with no
        // ordering set on the builder, or null when nothing matches.
        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        builder.eq("orgId", orgId);
        List<OrgTeacherLesson> list = queryList(builder);
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);

        } else {
            return null;
        }
    }

    @Override
    public Set<Long> getTeacherIdsByLessonId(Long orgId, Long lessonId) {
        // Only the teacherId property is selected; the set removes duplicates when a teacher
        // appears on more than one row for the lesson. An empty result gives an empty, never null,
        // set.
        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder("teacherId");
        builder.eq("lessonId", lessonId);
        builder.eq("orgId", orgId);
        List<OrgTeacherLesson> list = queryList(builder);
        Set<Long> teacherUserIds = Sets.newHashSet();
        if (GenericsUtils.notNullAndEmpty(list)) {
            for (OrgTeacherLesson otl : list) {
                teacherUserIds.add(otl.getTeacherId());
            }
        }
        return teacherUserIds;
    }

    /**
     * Lessons whose start_time falls in [startTime, endTime), grouped as teacherId to that
     * teacher's lessonIds. No del_status filter is applied on either table here.
     */
    @Override
    public Map<Long, List<Long>> getTeacherLessonByStartTime(Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select teacher.lesson_id as lessonId, teacher.teacher_id as teacherId from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        final Map<Long, List<Long>> result = Maps.newHashMap();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("teacherId");
                Long lessonId = rs.getLong("lessonId");
                // First row for a teacher creates its list; later rows append, so a teacher with
                // lessons 5 and 9 in range ends as {teacher: [5, 9]}.
                if (!result.containsKey(userId)) {
                    result.put(userId, Lists.<Long>newArrayList());
                }
                result.get(userId).add(lessonId);
            }
        });
        return result;
    }

    /**
     * Filters on end_time instead of start_time, and unlike the start-time variant the map is
     * keyed by lessonId with the list of teacherIds for that lesson.
     */
    @Override
    public Map<Long, List<Long>> getTeacherLessonByEndTime(Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select teacher.lesson_id as lessonId, teacher.teacher_id as teacherId from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.end_time >=:startTime and lesson.end_time <:endTime");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        final Map<Long, List<Long>> result = Maps.newHashMap();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("teacherId");
                Long lessonId = rs.getLong("lessonId");
                // Keyed by lessonId: two teachers 3 and 4 on lesson 9 produce {9: [3, 4]}.
                if (!result.containsKey(lessonId)) {
                    result.put(lessonId, Lists.<Long>newArrayList());
                }
                result.get(lessonId).add(userId);
            }
        });
        return result;
    }

    /**
     * Joins the teacher's lessons to student enrolments with sl.del_status = 0, so removed
     * enrolments are skipped; the teacher row itself has no deletion filter. A student in several
     * of the teacher's lessons appears once in the returned set.
     */
    @Override
    public Set<Long> getStudentUserIds(Long teacherUserId) {
        final Set<Long> retStudnetUserIds = Sets.newHashSet();
        StringBuilder sb = new StringBuilder();
        sb.append("select sl.student_id as userId from tts.org_teacher_lesson otl ");
        sb.append("join tts.org_student_lesson sl on otl.lesson_id = sl.lesson_id ");
        sb.append(" and sl.del_status = 0 and otl.teacher_id = :teacherUserId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("teacherUserId", teacherUserId);
        log.info("sql is:{} and teacherUserId is:{} ", sb.toString(), teacherUserId);
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {

            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("userId");
                retStudnetUserIds.add(userId);
            }
        });
        return retStudnetUserIds;
    }

    /**
     * Counts the teacher's lesson rows that start at or after startTime and end before endTime, so
     * a lesson crossing either boundary is excluded. count(1) always yields one row, so
     * queryForObject returns a number.
     */
    @Override
    public int countTeacherLessonByMonth(Long teacherUserId, Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(1) from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.end_time <:endTime and teacher.teacher_id = :teacherId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherId", teacherUserId);
        return this.getNamedJdbcTemplate().queryForObject(sb.toString(), param, Integer.class);
    }

    /**
     * Per teacher, sums lesson length in minutes over the window as arranged time, and sums only
     * lessons already ended by the database clock as finished time. Example: lessons of 90 and 60
     * minutes where only the first has ended give arranged 150, finished 90.
     */
    @Override
    public Map<Long, TwoTuple<Integer, Integer>> getTeacherLessonClassTimeInfoByMonth(List<Long> teacherUserId,
                                                                                      Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        String selectSql = "select teacher.teacher_id, " +
                "sum(timestampdiff(minute,lesson.start_time,lesson.end_time)) as arrange_class_time," +
                "sum(if(lesson.end_time < current_timestamp,timestampdiff(minute,lesson.start_time,lesson.end_time),0)) as finish_class_time";
        sb.append(selectSql);
        sb.append(" from tts.org_teacher_lesson teacher join tts.org_class_lesson  lesson ");
        sb.append(" on teacher.lesson_id = lesson.id ");
        // teacherIds is expanded into the IN list by the named-parameter template; grouping by
        // teacher_id gives one row per teacher, so each key is written once.
        sb.append(" and lesson.start_time >=:startTime and lesson.end_time <:endTime and teacher.teacher_id in (:teacherIds) group by teacher.teacher_id");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherIds", teacherUserId);
        final Map<Long, TwoTuple<Integer, Integer>> retMap = Maps.newHashMap();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new ResultSetExtractor<String>() {

            @Override
            public String extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    Long teacherId = rs.getLong("teacher_id");
                    Integer arrangeClssTime = rs.getInt("arrange_class_time");
                    Integer finishClassTime = rs.getInt("finish_class_time");
                    // Tuple order is (finished, arranged), the reverse of the column order in the
                    // SELECT; callers read the first element as finished minutes.
                    TwoTuple<Integer, Integer> tuple = TupleUtil.tuple(finishClassTime, arrangeClssTime);
                    retMap.put(teacherId, tuple);
                }
                // All rows are consumed inside the while loop and collected into retMap; the
                // extractor's return value is not used.
                return null;
            }

        });
        return retMap;
    }

    /**
     * lessonIds must not be null because isEmpty is called on it directly; an empty collection
     * logs a warning and returns a fresh mutable map without querying.
     */
    @Override
    public Map<Long, OrgTeacherLesson> getOrgTeacherLessonMapByLessonIds(Collection<Long> lessonIds) {
        if (lessonIds.isEmpty()) {
            log.warn("lesson ids is empty.");
            return Maps.newHashMap();
        }
        BatchQueryTemplate<Long, List<OrgTeacherLesson>> queryTemplate
                = new ListBatchQueryTemplate<Long, OrgTeacherLesson>();
        List<OrgTeacherLesson> orgTeacherLessons = queryTemplate.batchQuery(
                lessonIds, new BatchQueryCallback<Long, List<OrgTeacherLesson>>() {

                    @Override
                    public List<OrgTeacherLesson> doQuery(Collection<Long> querySet) {
                        // Each callback selects all properties for its querySet with no orgId
                        // filter, and the template combines the callback lists into
                        // orgTeacherLessons.
                        SingleSqlBuilder<OrgTeacherLesson> builder = createSqlBuilder();
                        builder.in("lessonId", querySet);
                        return queryList(builder);
                    }
                });
        // Keys the rows by lessonId through CollectorUtil.collectMap.
        return CollectorUtil.collectMap(orgTeacherLessons, new Function<OrgTeacherLesson, Long>() {
            @Override
            public Long apply(OrgTeacherLesson arg0) {
                return arg0.getLessonId();
            }

        });
    }

    /**
     * orgId is applied as given; a null or empty classLessonIds drops the lesson filter and
     * returns every row of the organisation.
     */
    @Override
    public List<OrgTeacherLesson> queryByLessonIds(Long orgId, Collection<Long> classLessonIds) {
        SingleSqlBuilder<OrgTeacherLesson> builder = this.createSqlBuilder();
        builder.eq("orgId", orgId);
        if (CollectionUtils.isNotEmpty(classLessonIds)) {
            builder.in("lessonId", classLessonIds);
        }
        return queryList(builder);
    }

    /**
     * Per teacher, returns one tuple per lesson as (lessonId, finished minutes, arranged minutes).
     * Both tables must have del_status = 0.
     */
    @Override
    public Map<Long, List<ThreeTuple<Long, Integer, Integer>>> divideTeacherLessonIds(List<Long> teacherUserId,
                                                                                      Date startTime, Date endTime) {
        StringBuilder sb = new StringBuilder();
        String selectSql = "select teacher.teacher_id,lesson.id as lesson_id, " +
                "sum(timestampdiff(minute,lesson.start_time,lesson.end_time)) as arrange_class_time," +
                "sum(if(lesson.end_time < :currentTimeStamp,timestampdiff(minute,lesson.start_time,lesson.end_time),0)) as finish_class_time";
        sb.append(selectSql);
        sb.append(" from tts.org_teacher_lesson teacher join tts.org_class_lesson  lesson ");
        sb.append(" on teacher.lesson_id = lesson.id ");
        // Grouping by teacher and lesson makes each sum cover one lesson row; a 9:00 to 10:30
        // lesson gives arranged 90 and finished 90 once it has ended, otherwise 0.
        sb.append(" and lesson.start_time >=:startTime and lesson.end_time <:endTime and teacher.teacher_id in (:teacherIds) and teacher.del_status = 0 and lesson.del_status = 0 group by teacher.teacher_id,teacher.lesson_id");
        Map<String, Object> param = Maps.newHashMap();
        // Captured once per call, so every row in the result is judged against the same instant.
        param.put("currentTimeStamp", new Date());
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherIds", teacherUserId);
        final Map<Long, List<ThreeTuple<Long, Integer, Integer>>> retMap = Maps.newHashMap();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new ResultSetExtractor<String>() {

            @Override
            public String extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    Long teacherId = rs.getLong("teacher_id");
                    Long lessonId = rs.getLong("lesson_id");
                    Integer arrangeClssTime = rs.getInt("arrange_class_time");
                    Integer finishClassTime = rs.getInt("finish_class_time");
                    // Tuple order is lessonId, then finished, then arranged minutes;
                    // GenericsUtils.addListIfNotExists collects the tuple under the teacher key.
                    ThreeTuple<Long, Integer, Integer> tuple = TupleUtil.tuple(lessonId, finishClassTime, arrangeClssTime);
                    GenericsUtils.addListIfNotExists(retMap, teacherId, tuple);
                }
                return null;
            }

        });
        return retMap;
    }

    /**
     * Same teacher-to-lessons shape as the two-argument overload, but it also skips deleted
     * lessons, and a null or empty teacherUserIds leaves out the teacher filter entirely.
     */
    @Override
    public Map<Long, List<Long>> getTeacherLessonByStartTime(Date startTime, Date endTime,
                                                             Collection<Long> teacherUserIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("select teacher.lesson_id as lessonId, teacher.teacher_id as teacherId from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        // The IN clause and its parameter are added together, so the SQL never refers to
        // :teacherUserIds without a bound value.
        if (CollectionUtils.isNotEmpty(teacherUserIds)) {
            sb.append(" and teacher.teacher_id IN (:teacherUserIds)");
            param.put("teacherUserIds", teacherUserIds);
        }
        final Map<Long, List<Long>> result = Maps.newHashMap();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long userId = rs.getLong("teacherId");
                Long lessonId = rs.getLong("lessonId");
                if (!result.containsKey(userId)) {
                    result.put(userId, Lists.<Long>newArrayList());
                }
                result.get(userId).add(lessonId);
            }
        });
        return result;
    }

    /**
     * Lesson ids for one teacher whose start_time is in [startTime, endTime) and whose lesson is
     * not deleted; a lesson appears once per matching assignment row.
     */
    @Override
    public List<Long> getTeacherLessonIdsByStartTime(Date startTime, Date endTime, Long teacherUserId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select teacher.lesson_id as lessonId from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        sb.append(" and teacher.teacher_id =:teacherUserId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherUserId", teacherUserId);
        final List<Long> result = new ArrayList<Long>();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long lessonId = rs.getLong("lessonId");
                result.add(lessonId);
            }
        });
        return result;
    }

    /**
     * Builds teacherId, then courseId, then lessonIds from non-deleted lessons starting in the
     * window. teacherUserIds is always bound into the IN clause.
     */
    @Override
    public Map<Long, Map<Long, List<Long>>> getTeacherCourseLessonBy(Date startTime, Date endTime,
                                                                     Collection<Long> teacherUserIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("select teacher.teacher_id, teacher.lesson_id, lesson.course_id from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        sb.append(" and teacher.teacher_id IN (:teacherUserIds)");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherUserIds", teacherUserIds);
        final Map<Long, Map<Long, List<Long>>> result = new HashMap<Long, Map<Long, List<Long>>>();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long teacherId = rs.getLong("teacher_id");
                Long courseId = rs.getLong("course_id");
                Long lessonId = rs.getLong("lesson_id");
                Map<Long, List<Long>> teacherCourseMap = null;
                List<Long> lessonIds = null;

                // Inner maps and lists are created on first sight of a teacher or course, so
                // teacher 7 teaching lessons 5 and 6 of course 3 ends as {7: {3: [5, 6]}}.
                teacherCourseMap = result.get(teacherId);
                if (teacherCourseMap == null) {
                    teacherCourseMap = new HashMap<Long, List<Long>>();
                    result.put(teacherId, teacherCourseMap);
                }

                lessonIds = teacherCourseMap.get(courseId);
                if (lessonIds == null) {
                    lessonIds = new ArrayList<Long>();
                    teacherCourseMap.put(courseId, lessonIds);
                }

                lessonIds.add(lessonId);
            }
        });

        return result;
    }

    /**
     * For each course, counts the distinct teachers among teacherUserIds who have a non-deleted
     * lesson starting in the window.
     */
    @Override
    public Map<Long, Integer> mapDisticntTeacherCountByCourse(Date startTime, Date endTime,
                                                              Collection<Long> teacherUserIds) {
        StringBuilder sb = new StringBuilder();
        // count(distinct) means teacher rows 7, 7 and 8 on course 3 give a count of 2, not 3.
        sb.append("select lesson.course_id, count(distinct(teacher.teacher_id)) as teacher_count from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        sb.append(" and teacher.teacher_id IN (:teacherUserIds)");
        sb.append(" group by lesson.course_id");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherUserIds", teacherUserIds);
        final Map<Long, Integer> result = new HashMap<Long, Integer>();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                Long courseId = rs.getLong("course_id");
                Integer teacherCount = rs.getInt("teacher_count");
                result.put(courseId, teacherCount);
            }
        });

        return result;
    }

    /**
     * Counts distinct lesson.course_id values across the teacher's non-deleted lessons starting in
     * the window.
     */
    @Override
    public Integer countClassId(Date startTime, Date endTime, Long teacherUserId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select count(distinct(lesson.course_id)) from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        sb.append(" and teacher.teacher_id =:teacherUserId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherUserId", teacherUserId);
        Integer count = this.getNamedJdbcTemplate().queryForObject(sb.toString(), param, Integer.class);
        // A null result from queryForObject is returned as 0, so callers always get a number.
        return count != null ? count : 0;
    }

    /**
     * Lists the distinct course ids that countClassId counts, optionally paged; a null pageDto
     * returns every id.
     */
    @Override
    public List<Long> listClassId(Date startTime, Date endTime, Long teacherUserId, PageDto pageDto) {
        StringBuilder sb = new StringBuilder();
        sb.append("select distinct(lesson.course_id) as course_id from tts.org_teacher_lesson teacher ");
        sb.append("join tts.org_class_lesson lesson on teacher.lesson_id = lesson.id ");
        sb.append(" and lesson.start_time >=:startTime and lesson.start_time <:endTime and lesson.del_status=0");
        sb.append(" and teacher.teacher_id =:teacherUserId");
        Map<String, Object> param = Maps.newHashMap();
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        param.put("teacherUserId", teacherUserId);
        if (pageDto != null) {
            // Offset is (pageNum - 1) * pageSize, so page 3 with size 20 reads rows 40 to 59.
            // pageNum is expected to start at 1. No ORDER BY is set, so row order across pages
            // depends on the database.
            sb.append(" limit :start,:size");
            param.put("start", (pageDto.getPageNum() - 1) * pageDto.getPageSize());
            param.put("size", pageDto.getPageSize());
        }

        final List<Long> result = new ArrayList<Long>();
        this.getNamedJdbcTemplate().query(sb.toString(), param, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                result.add(rs.getLong("course_id"));
            }
        });
        return result;

    }


	/**
	 * Keeps only those of the given lessonIds that are assigned to teacherUserId, reading the
	 * lessonId property of each matching row; no orgId filter is applied.
	 */
	@Override
	public List<Long> listLessonId(Collection<Long> lessonIds, Long teacherUserId) {
		SingleSqlBuilder<OrgTeacherLesson> builder = this.createSqlBuilder();
		builder.select("lessonId");
		builder.in("lessonId", lessonIds);
		builder.eq("teacherId",teacherUserId);
		return queryList(builder,Long.class);
	}

    /**
     * The ids of the lessons the teacher is in (same as queryTeacherLessons).
     */
    @Override
    public List<Long> listLessonIdByTeacher(Long orgId, Long teacherId) {
        return queryTeacherLessons(orgId, teacherId);
    }
}
