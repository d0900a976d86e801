/*
 * Reads and writes the per-lesson charge rows of students' signup courses. Most methods go through
 * SingleSqlBuilder with entity property names such as orgId, and the base class's queryList or
 * delete. The aggregate queries and batch updates use hand-written named-parameter SQL with column
 * names such as org_id on getNamedJdbcTemplate. The two aggregate queries share STAT_MAPPER, which
 * yields one summary row per signup course. Methods that key their result in a map read rows in
 * ascending id order, so when keys collide the row with the highest id is kept.
 */
package com.ixtavan.tianxiao.dal.signup.dao.impl;

import com.ixtavan.tianxiao.constant.LessonType;
import com.ixtavan.tianxiao.dal.signup.dao.OrgSignupCourseLessonDao;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourseLesson;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * The lessons a student's signup courses are charged with (yunying.tx_signup_course_lesson). The status
 * of a row is its kexiaoStatus, its type its lessonType.
 */
@Repository
public class OrgSignupCourseLessonDaoImpl extends JdbcTemplateDaoSupport<OrgSignupCourseLesson>
        implements OrgSignupCourseLessonDao {

    /**
     * Used only in the hand-written SQL strings; the builder-based queries don't reference it.
     */
    private static final String TABLE = "yunying.tx_signup_course_lesson";

    /** Per signup course: amount and duration summed, lessonCount = number of rows. */
    private static final RowMapper<OrgSignupCourseLesson> STAT_MAPPER = (rs, rowNum) -> {
        // Only the four aliased columns exist in the grouped result, so orgId, classId and the
        // other fields stay unset here; selectSignUpLessons fills orgId and classId afterwards.
        // ResultSet getLong and getInt return 0 for SQL NULL, so a course whose amounts are all
        // NULL reads as amount 0.
        OrgSignupCourseLesson stat = new OrgSignupCourseLesson();
        stat.setSignupCourseId(rs.getLong("signupCourseId"));
        stat.setAmount(rs.getLong("amount"));
        stat.setLessonDuration(rs.getInt("lessonDuration"));
        stat.setLessonCount(rs.getInt("lessonCount"));
        return stat;
    };

    public OrgSignupCourseLessonDaoImpl() {
        super(OrgSignupCourseLesson.class);
    }

    /**
     * Charged so far per signup course of the students in the class: normal and cancelled (consumed)
     * lessons, keyed by signup course id.
     */
    @Override
    public Map<Long, OrgSignupCourseLesson> selectSignUpLessons(Collection<Long> userIds, Long classId, Long orgId) {
        Map<Long, OrgSignupCourseLesson> result = new HashMap<>();
        // Returning before the query keeps an empty collection out of user_id in (:userIds), which
        // would otherwise expand to an empty in-list.
        if (CollectionUtils.isEmpty(userIds)) {
            return result;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("classId", classId);
        params.put("userIds", userIds);
        // Passed as a list so the named template expands it into lesson_type in (?, ?).
        params.put("lessonTypes", Arrays.asList(LessonType.NORMAL.getCode(), LessonType.CANCEL.getCode()));
        // signup_course_id > 0 drops rows not tied to a signup course. Example: three rows of
        // signup course 7 with amounts 100, 200 and 300 and durations of 60 each give amount 600,
        // lessonDuration 180, lessonCount 3.
        String sql = "select signup_course_id as signupCourseId, sum(amount) as amount, sum(lesson_duration) as lessonDuration,"
                + " count(id) as lessonCount from " + TABLE + " where org_id = :orgId and class_id = :classId"
                + " and user_id in (:userIds) and signup_course_id > 0 and lesson_type in (:lessonTypes)"
                + " group by signup_course_id";
        for (OrgSignupCourseLesson stat : getNamedJdbcTemplate().query(sql, params, STAT_MAPPER)) {
            stat.setOrgId(orgId);
            stat.setClassId(classId);
            // group by makes each signupCourseId appear once, so no entry is overwritten.
            result.put(stat.getSignupCourseId(), stat);
        }
        return result;
    }

    /**
     * Keyed by userId_lessonId; when a pair has several rows (a lesson split over purchases) the last saved wins.
     */
    @Override
    public Map<String, OrgSignupCourseLesson> selectLessonInfoMap(Long orgId, Collection<Long> lessonIds,
            Collection<Long> userIds) {
        Map<String, OrgSignupCourseLesson> result = new LinkedHashMap<>();
        for (OrgSignupCourseLesson lesson : getLessonList(orgId, lessonIds, userIds)) {
            // Rows arrive in ascending id, so for user 5 and lesson 9 with rows 10 and 12 the key
            // 5_9 ends up holding row 12.
            result.put(lesson.getUserId() + "_" + lesson.getLessonId(), lesson);
        }
        return result;
    }

    @Override
    public List<OrgSignupCourseLesson> getLessonList(Long orgId, Collection<Long> lessonIds, Collection<Long> userIds) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("lessonId", lessonIds);
        builder.in("userId", userIds);
        // Ascending id gives the stable order that selectLessonInfoMap relies on for its last-wins
        // rule.
        builder.asc("id");
        return queryList(builder);
    }

    /** Deletes the rows of the org's lessons. */
    @Override
    public void batchDelLesson(long orgId, Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("lessonId", lessonIds);
        // Removes the rows of every student of those lessons; batchDelStuLesson narrows this to
        // given students.
        delete(builder);
    }

    /** Deletes the rows of the students in the org's lessons. */
    @Override
    public void batchDelStuLesson(long orgId, Collection<Long> userIds, Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("userId", userIds);
        builder.in("lessonId", lessonIds);
        delete(builder);
    }

    /** Sets lessonType newType on the students' rows of the lesson that have lessonType oldType. */
    @Override
    public void batchCancelLesson(Long orgId, Long lessonId, Collection<Long> userIds, int newType, int oldType) {
        // With no students there is nothing to update, and an empty list would render an empty
        // in-list.
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lessonId", lessonId);
        params.put("userIds", userIds);
        params.put("newType", newType);
        params.put("oldType", oldType);
        // The lesson_type = :oldType condition makes this a transition: rows already in another
        // type stay as they are, so repeating the call after it succeeded updates nothing.
        // Example: newType set to CANCEL's code and oldType to NORMAL's flips only rows that are
        // still normal.
        getNamedJdbcTemplate().update("update " + TABLE + " set lesson_type = :newType where org_id = :orgId"
                + " and lesson_id = :lessonId and user_id in (:userIds) and lesson_type = :oldType", params);
    }

    /** Sets the duration on the students' rows of the lesson. */
    @Override
    public void batchUpdateLessonDuration(Long orgId, Long lessonId, Collection<Long> userIds, long newDuration) {
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("lessonId", lessonId);
        params.put("userIds", userIds);
        params.put("duration", newDuration);
        // Every matched row gets the same duration, whatever its current lesson type or kexiao
        // status.
        getNamedJdbcTemplate().update("update " + TABLE + " set lesson_duration = :duration where org_id = :orgId"
                + " and lesson_id = :lessonId and user_id in (:userIds)", params);
    }

    /** Sets the kexiao status on the students' rows of the lessons. */
    @Override
    public void batchUpdateKexiaoStatus(Collection<Long> lessonIds, Collection<Long> userIds, int status) {
        // Both lists feed in-clauses, so if either is empty no rows can match and no statement is
        // sent.
        if (CollectionUtils.isEmpty(lessonIds) || CollectionUtils.isEmpty(userIds)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("lessonIds", lessonIds);
        params.put("userIds", userIds);
        params.put("status", status);
        getNamedJdbcTemplate().update("update " + TABLE + " set kexiao_status = :status"
                + " where lesson_id in (:lessonIds) and user_id in (:userIds)", params);
    }

    @Override
    public void batchDelStudentsFromLesson(Long lessonId, Collection<Long> userIds) {
        // Deletes the listed students' rows of one lesson, across every signup course they were
        // charged to.
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("lessonId", lessonId);
        builder.in("userId", userIds);
        delete(builder);
    }

    /**
     * The rows of the org's class (of the students when given, of the kexiao status when given), keyed by
     * lesson id.
     */
    @Override
    public Map<Long, OrgSignupCourseLesson> selectLessonInfoByClassId(Long orgId, Long classId,
            Collection<Long> userIds, Integer status) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("classId", classId);
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        if (status != null) {
            builder.eq("kexiaoStatus", status);
        }
        builder.asc("id");
        Map<Long, OrgSignupCourseLesson> result = new LinkedHashMap<>();
        // With several students in a lesson, each lesson id keeps only its highest-id row, because
        // later puts overwrite earlier ones in this ascending walk.
        for (OrgSignupCourseLesson lesson : queryList(builder)) {
            result.put(lesson.getLessonId(), lesson);
        }
        return result;
    }

    @Override
    public List<OrgSignupCourseLesson> listLessonsByUserIdAndClassId(Long orgId, Long userId, Long classId,
            Integer status, Integer type) {
        // Rows of one student in one class, narrowed by kexiao status and lesson type when those
        // are non-null, in ascending id order.
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        builder.eq("classId", classId);
        if (status != null) {
            builder.eq("kexiaoStatus", status);
        }
        if (type != null) {
            builder.eq("lessonType", type);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * One row per signup course: the rows of lessonType type (any when null) and kexiaoStatus status (any when
     * null) summed up (amount, lessonDuration; lessonCount = their number).
     */
    @Override
    public List<OrgSignupCourseLesson> listBySignupCourseIds(Collection<Long> signupCourseIds, Integer type,
            Integer status) {
        if (CollectionUtils.isEmpty(signupCourseIds)) {
            return Collections.emptyList();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("signupCourseIds", signupCourseIds);
        // A StringBuilder is used because the type and status clauses are optional; each optional
        // parameter is put into params only together with its clause, which keeps placeholders and
        // bindings in step.
        StringBuilder sql = new StringBuilder("select signup_course_id as signupCourseId, sum(amount) as amount,"
                + " sum(lesson_duration) as lessonDuration, count(id) as lessonCount from " + TABLE
                + " where signup_course_id in (:signupCourseIds)");
        if (type != null) {
            sql.append(" and lesson_type = :type");
            params.put("type", type);
        }
        if (status != null) {
            sql.append(" and kexiao_status = :status");
            params.put("status", status);
        }
        // group by must come last, after every where condition has been appended.
        sql.append(" group by signup_course_id");
        // A list rather than a map, but it holds at most one element per signup course id.
        return getNamedJdbcTemplate().query(sql.toString(), params, STAT_MAPPER);
    }

    /** Keyed by signupCourseId_lessonId; lessonIds null: all lessons. */
    @Override
    public Map<String, OrgSignupCourseLesson> listBySignupCourseIdAndLessonId(Collection<Long> signupCourseIds,
            Collection<Long> lessonIds) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.in("signupCourseId", signupCourseIds);
        if (lessonIds != null) {
            builder.in("lessonId", lessonIds);
        }
        builder.asc("id");
        Map<String, OrgSignupCourseLesson> result = new LinkedHashMap<>();
        for (OrgSignupCourseLesson lesson : queryList(builder)) {
            // A signup course charged twice for the same lesson keeps its highest-id row under
            // signupCourseId_lessonId.
            result.put(lesson.getSignupCourseId() + "_" + lesson.getLessonId(), lesson);
        }
        return result;
    }

    @Override
    public List<OrgSignupCourseLesson> listByOrg(Long orgId, PageDto page, String... fields) {
        // fields is forwarded to createSqlBuilder, and ascending id keeps successive pages of page
        // in a fixed order.
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder(fields);
        builder.eq("orgId", orgId);
        builder.asc("id");
        builder.setPage(page);
        return queryList(builder);
    }

    /** lessonIds null: all lessons; status (kexiao status) null: any. */
    @Override
    public List<OrgSignupCourseLesson> listByUserIdAndLessonId(Collection<Long> userIds, Collection<Long> lessonIds,
            Integer status) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.in("userId", userIds);
        if (lessonIds != null) {
            builder.in("lessonId", lessonIds);
        }
        if (status != null) {
            builder.eq("kexiaoStatus", status);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgSignupCourseLesson> listByUserIdsAndClassId(Collection<Long> userIds, long classId, Integer status) {
        SingleSqlBuilder<OrgSignupCourseLesson> builder = createSqlBuilder();
        builder.in("userId", userIds);
        builder.eq("classId", classId);
        if (status != null) {
            builder.eq("kexiaoStatus", status);
        }
        builder.asc("id");
        return queryList(builder);
    }
}
