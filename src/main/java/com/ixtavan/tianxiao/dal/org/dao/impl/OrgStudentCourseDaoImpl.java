package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.constant.DeleteStatus;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.dto.StudentClassHourStatusDocument;
import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.enums.StudentCourseStatus;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.MatchMode;
import com.ixtavan.tianxiao.sqlbuilder.bean.impl.NullExp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;
import com.ixtavan.tianxiao.sqlbuilder.util.Expressions;
import com.ixtavan.tianxiao.util.collection.CollectorUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * JDBC dao of the students of classes (tts.org_student_course): one row per student (userId, the
 * student's user id) and class (courseId; realCourseId is the class the row really belongs to and is
 * normally the same). status is a StudentCourseStatus (NORMAL, WITHDRAW, TRANSFER); rows leave a class
 * by a status change, and delStatus marks deleted rows. Unless a method says otherwise only rows not
 * deleted are read. A "status" argument that is null leaves the status filter out.
 */
@Repository
public class OrgStudentCourseDaoImpl extends JdbcTemplateDaoSupport<OrgStudentCourse> implements OrgStudentCourseDao {

    private static final String TABLE = "tts.org_student_course";

    /**
     * course_type of a one-to-one class in cdb.org_course (the code of CourseTypeEnum.COURSE_TYPE_1v1).
     */
    private static final int ONE_TO_ONE_COURSE_TYPE = 1;

    /** Rows read per call by the id-cursor reads. */
    private static final int CURSOR_PAGE_SIZE = 1000;

    public OrgStudentCourseDaoImpl() {
        super(OrgStudentCourse.class);
    }

    // ---- students of classes ----

    /**
     * User ids of the normal students of the real class.
     */
    @Override
    public List<Long> getStudents(Long orgId, Long realCourseId) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.eq("realCourseId", realCourseId);
        builder.eq("status", StudentCourseStatus.NORMAL.getCode());
        return queryForList(builder, Long.class);
    }

    /**
     * User ids of the class's students of the status.
     */
    @Override
    public List<Long> getStudents(Long orgId, Long courseId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.eq("courseId", courseId);
        status(builder, status);
        return queryForList(builder, Long.class);
    }

    @Override
    public List<OrgStudentCourse> getStudentListByStudentId(Long userId, String... cols) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null, cols);
        builder.eq("userId", userId);
        return queryList(builder);
    }

    /**
     * Rows per class, any status.
     */
    @Override
    public Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, String... cols) {
        return groupByCourse(courseIds, null, false, cols);
    }

    /**
     * Rows of the status per class.
     */
    @Override
    public Map<Long, List<OrgStudentCourse>> getStudentMapBycourseIds(Collection<Long> courseIds, int status,
            String... fields) {
        return groupByCourse(courseIds, status, false, fields);
    }

    /**
     * Rows of the status per real class.
     */
    @Override
    public Map<Long, List<OrgStudentCourse>> getStudentMapToRealCourseIds(Collection<Long> courseIds, int status,
            String... fields) {
        return groupByCourse(courseIds, status, true, fields);
    }

    private Map<Long, List<OrgStudentCourse>> groupByCourse(Collection<Long> courseIds, Integer status, boolean real,
            String... fields) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new HashMap<>();
        }
        String key = real ? "realCourseId" : "courseId";
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null, withProps(fields, key));
        builder.in(key, courseIds);
        status(builder, status);
        return CollectorUtil.group(queryList(builder),
                real ? OrgStudentCourse::getRealCourseId : OrgStudentCourse::getCourseId);
    }

    /**
     * The classes among classIds ordered by their number of normal students (ascending when
     * realCourse is true, else descending; classes without students count 0), one page of them when
     * pageDto is given (its count is filled in).
     */
    @Override
    public List<Long> getOrgCourseIds(Long orgId, List<Long> classIds, boolean realCourse, PageDto pageDto) {
        if (CollectionUtils.isEmpty(classIds)) {
            return new ArrayList<>();
        }
        final Map<Long, Integer> counts = getCurStudentCntByCourseIds(orgId, classIds);
        List<Long> sorted = new ArrayList<>(new LinkedHashSet<>(classIds));
        Comparator<Long> byCount = new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                Integer ca = counts.containsKey(a) ? counts.get(a) : 0;
                Integer cb = counts.containsKey(b) ? counts.get(b) : 0;
                return ca.compareTo(cb);
            }
        };
        Collections.sort(sorted, realCourse ? byCount : Collections.reverseOrder(byCount));
        if (pageDto == null) {
            return sorted;
        }
        int from = Math.min(pageDto.firstNum(), sorted.size());
        int to = Math.min(from + pageDto.getPageSize(), sorted.size());
        pageDto.setCount(sorted.size());
        pageDto.setCurPageCount(to - from);
        return new ArrayList<>(sorted.subList(from, to));
    }

    /**
     * User ids of the normal students per class.
     */
    @Override
    public Map<Long, List<Long>> getStudentIdMapBycourseIds(Collection<Long> courseIds, Long orgId) {
        return courseStudentMap(orgId, courseIds, StudentCourseStatus.NORMAL.getCode());
    }

    /**
     * User ids of the students (any status) per class.
     */
    @Override
    public Map<Long, List<Long>> getStudentIdMapBycourseIdsNoStatus(Collection<Long> courseIds, Long orgId) {
        return courseStudentMap(orgId, courseIds, null);
    }

    /**
     * User ids of the normal students per class.
     */
    @Override
    public Map<Long, List<Long>> mapCourseIdStuList(Collection<Long> courseIds) {
        return courseStudentMap(null, courseIds, StudentCourseStatus.NORMAL.getCode());
    }

    private Map<Long, List<Long>> courseStudentMap(Long orgId, Collection<Long> courseIds, Integer status) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new HashMap<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "courseId", "userId");
        builder.in("courseId", courseIds);
        status(builder, status);
        return CollectorUtil.group(queryList(builder), OrgStudentCourse::getCourseId, OrgStudentCourse::getUserId);
    }

    /**
     * Classes of the students (normal rows) per student user id.
     */
    @Override
    public Map<Long, List<Long>> getCourseIdMapByStuIds(Collection<Long> stuIds, Long orgId) {
        return studentCourseMap(orgId, stuIds, StudentCourseStatus.NORMAL.getCode());
    }

    /**
     * Classes of the students (any status) per student user id.
     */
    @Override
    public Map<Long, List<Long>> getOrgCourseIdMap(long orgId, Set<Long> stuIds) {
        return studentCourseMap(orgId, stuIds, null);
    }

    private Map<Long, List<Long>> studentCourseMap(Long orgId, Collection<Long> stuIds, Integer status) {
        if (CollectionUtils.isEmpty(stuIds)) {
            return new HashMap<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "courseId", "userId");
        builder.in("userId", stuIds);
        status(builder, status);
        return CollectorUtil.group(queryList(builder), OrgStudentCourse::getUserId, OrgStudentCourse::getCourseId);
    }

    /**
     * Number of normal students per class.
     */
    @Override
    public Map<Long, Integer> getCurStudentCntByCourseIds(Long orgId, Collection<Long> courseIds, String... cols) {
        return countPerCourse(orgId, courseIds, StudentCourseStatus.NORMAL.getCode(), false);
    }

    /**
     * Number of normal students per class (per real class when flag is true).
     */
    @Override
    public Map<Long, Integer> getStudentCount(Long orgId, Collection<Long> courseIds, Boolean flag) {
        return countPerCourse(orgId, courseIds, StudentCourseStatus.NORMAL.getCode(), Boolean.TRUE.equals(flag));
    }

    /**
     * Number of students of any status per class (per real class when flag is true).
     */
    @Override
    public Map<Long, Integer> getStudentCountNoStatus(Long orgId, Collection<Long> courseIds, Boolean flag) {
        return countPerCourse(orgId, courseIds, null, Boolean.TRUE.equals(flag));
    }

    /**
     * Number of normal students per class.
     */
    @Override
    public Map<Long, Integer> mapStudentCount(Collection<Long> classIds) {
        return countPerCourse(null, classIds, StudentCourseStatus.NORMAL.getCode(), false);
    }

    private Map<Long, Integer> countPerCourse(Long orgId, Collection<Long> courseIds, Integer status, boolean real) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new HashMap<>();
        }
        String key = real ? "realCourseId" : "courseId";
        Map<String, Object> condition = new HashMap<>();
        condition.put("delStatus", DeleteStatus.NORMAL.getValue());
        condition.put(key, courseIds);
        if (orgId != null) {
            condition.put("orgId", orgId);
        }
        if (status != null) {
            condition.put("status", status);
        }
        return groupCount(condition, "userId", key, true, Long.class);
    }

    /**
     * Number of the class's students per user among userIds (normal rows).
     */
    @Override
    public Map<Long, Integer> getStudentCount(Long courseId, Collection<Long> userIds) {
        if (CollectionUtils.isEmpty(userIds)) {
            return new HashMap<>();
        }
        Map<String, Object> condition = new HashMap<>();
        condition.put("courseId", courseId);
        condition.put("userId", userIds);
        condition.put("status", StudentCourseStatus.NORMAL.getCode());
        condition.put("delStatus", DeleteStatus.NORMAL.getValue());
        return groupCount(condition, "id", "userId", false, Long.class);
    }

    @Override
    public void updateStudentName(Long userId, String newName) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("studentName", newName);
        params.put("updateTime", new Date());
        update(params, "studentName", "updateTime");
    }

    /**
     * The class's normal students.
     */
    @Override
    public List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, String... cols) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, cols);
        builder.eq("courseId", courseId);
        builder.eq("status", StudentCourseStatus.NORMAL.getCode());
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * One page of the class's normal students.
     */
    @Override
    public List<OrgStudentCourse> getStudentListByCourseId(Long orgId, Long courseId, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("courseId", courseId);
        builder.eq("status", StudentCourseStatus.NORMAL.getCode());
        builder.asc("id");
        return page(builder, pageDto);
    }

    /**
     * Sets the student's rows of the class to the (leaving) status.
     */
    @Override
    public void deleteOrgCourseStudent(Long orgId, Long courseId, Long userId, Integer status) {
        batchDeleteOrgCourseStudent(orgId, courseId, Arrays.asList(userId), status);
    }

    /**
     * Sets the students' rows of the class to the (leaving) status.
     */
    @Override
    public void batchDeleteOrgCourseStudent(Long orgId, Long courseId, Collection<Long> userIds, Integer status) {
        if (CollectionUtils.isEmpty(userIds)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("courseId", courseId);
        params.put("userIds", userIds);
        params.put("status", status);
        params.put("now", new Date());
        getNamedJdbcTemplate().update("update " + TABLE + " set status = :status, update_time = :now"
                + " where org_id = :orgId and course_id = :courseId and student_id in (:userIds)", params);
    }

    // ---- classes of a student ----

    /**
     * One page of the student's rows, newest first.
     */
    @Override
    public List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, PageDto pageDto) {
        return getOrgCourseIds(orgId, userId, null, pageDto);
    }

    /**
     * One page (all when pageDto is null) of the student's rows of the status, newest first.
     */
    @Override
    public List<OrgStudentCourse> getOrgCourseIds(Long orgId, Long userId, Integer status, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("userId", userId);
        status(builder, status);
        builder.desc("id");
        return page(builder, pageDto);
    }

    /**
     * One page (all when pageDto is null) of the rows of the classes.
     */
    @Override
    public List<OrgStudentCourse> getOrgCourseByOrgId(Long orgId, Collection<Long> classIds, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.in("courseId", classIds);
        builder.asc("id");
        return page(builder, pageDto);
    }

    @Override
    public Integer getStudentCourseCount(Long orgId, Long userId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.count("id", "num");
        builder.eq("userId", userId);
        status(builder, status);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Number of distinct classes of the student with the status.
     */
    @Override
    public Integer getStudentSignupCourseCount(Long orgId, Long userId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.distinctCount("courseId", "num");
        builder.eq("userId", userId);
        status(builder, status);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Distinct classes of the student with the status.
     */
    @Override
    public List<Long> getStudentCourseIds(Long orgId, Long userId, Integer status) {
        return new ArrayList<>(new LinkedHashSet<>(studentCourseIds(orgId, userId, status == null ? null : Arrays.asList(status))));
    }

    @Override
    public List<Long> getStudentCourseIdsByStatus(Long orgId, Long userId, List<Integer> statusList) {
        if (CollectionUtils.isEmpty(statusList)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(new LinkedHashSet<>(studentCourseIds(orgId, userId, statusList)));
    }

    private List<Long> studentCourseIds(Long orgId, Long userId, Collection<Integer> statuses) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "courseId");
        builder.eq("userId", userId);
        if (statuses != null) {
            builder.in("status", statuses);
        }
        builder.asc("id");
        return queryForList(builder, Long.class);
    }

    /**
     * Distinct user ids of the normal students of the classes.
     */
    @Override
    public List<Long> getStudentIdsByCourseIds(Long orgId, Collection<Long> courseIds) {
        return getStudentIdsByCourseIdsWithStatus(orgId, courseIds, StudentCourseStatus.NORMAL.getCode());
    }

    @Override
    public List<Long> getStudentIdsByCourseIdsWithStatus(Long orgId, Collection<Long> courseIds, Integer status) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.in("courseId", courseIds);
        status(builder, status);
        return new ArrayList<>(new LinkedHashSet<>(queryForList(builder, Long.class)));
    }

    /**
     * Touches the update time of the student's rows.
     */
    @Override
    public void refreshOrgStudentCourse(Long userId, Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("orgId", orgId);
        params.put("updateTime", new Date());
        update(params, "updateTime");
    }

    /**
     * The rows of the students (of all the org's students when userIds is null).
     */
    @Override
    public List<OrgStudentCourse> getOrgStudentCourseByUserIds(Long orgId, Collection<Long> userIds, String... fields) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, fields);
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        return queryList(builder);
    }

    /**
     * The user ids among userIds that are a normal student of some class.
     */
    @Override
    public List<Long> getEnrollClassUserIdByUserIds(Long orgId, Collection<Long> userIds) {
        if (CollectionUtils.isEmpty(userIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.in("userId", userIds);
        builder.eq("status", StudentCourseStatus.NORMAL.getCode());
        return new ArrayList<>(new LinkedHashSet<>(queryForList(builder, Long.class)));
    }

    /**
     * Org id per class id, over all rows.
     */
    @Override
    public Map<Integer, Integer> allCourseOrgIdMap() {
        final Map<Integer, Integer> result = new HashMap<>();
        Map<String, Object> params = new HashMap<>();
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        getNamedJdbcTemplate().query("select distinct course_id, org_id from " + TABLE + " where del_status = :delStatus",
                params, new RowCallbackHandler() {
                    @Override
                    public void processRow(ResultSet rs) throws SQLException {
                        result.put(rs.getInt("course_id"), rs.getInt("org_id"));
                    }
                });
        return result;
    }

    /**
     * Marks the rows of the class (id) with the real class as deleted.
     */
    @Override
    public void deleteByOrgCourseId(Integer id, Integer realCourseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", id);
        params.put("realCourseId", realCourseId);
        params.put("delStatus", DeleteStatus.DELETED.getValue());
        params.put("updateTime", new Date());
        update(params, "delStatus", "updateTime");
    }

    /**
     * One row per normal student of the classes courseIds (all the classes allowedCourseIds when
     * allCourse is true), only classes among allowedCourseIds.
     */
    @Override
    public List<OrgStudentCourse> searchStudentWithCourseIds(Long orgId, Set<Long> courseIds,
            List<Long> allowedCourseIds, boolean allCourse) {
        Collection<Long> classIds = new LinkedHashSet<>(allowedCourseIds == null ? Collections.<Long>emptyList() : allowedCourseIds);
        if (!allCourse) {
            classIds.retainAll(courseIds == null ? Collections.<Long>emptySet() : courseIds);
        }
        if (classIds.isEmpty()) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.in("courseId", classIds);
        builder.eq("status", StudentCourseStatus.NORMAL.getCode());
        builder.group("userId");
        return queryList(builder);
    }

    /**
     * One page of the rows of the orgs.
     */
    @Override
    public List<OrgStudentCourse> getOrgStudentCourseByOrgIds(Collection<Long> orgIds, PageDto pageDto) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null);
        builder.in("orgId", orgIds);
        builder.asc("id");
        return page(builder, pageDto);
    }

    /**
     * The rows of the classes.
     */
    @Override
    public List<OrgStudentCourse> getOrgCourseByOrgIdAndIds(Long orgId, Collection<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.in("courseId", ids);
        return queryList(builder);
    }

    /**
     * Status, contracted lesson count and charge unit of the students' classes.
     */
    @Override
    public List<StudentClassHourStatusDocument> searchStudentClassHourStatus(Set<Long> userIds, Long orgId) {
        List<StudentClassHourStatusDocument> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(userIds)) {
            return result;
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId", "courseId", "status", "lessonCount",
                "chargeUnit");
        builder.in("userId", userIds);
        for (OrgStudentCourse row : queryList(builder)) {
            StudentClassHourStatusDocument doc = new StudentClassHourStatusDocument();
            doc.setUserId(row.getUserId());
            doc.setCourseId(row.getCourseId());
            doc.setStatus(row.getStatus());
            doc.setLessonCount(row.getLessonCount());
            doc.setChargeUnit(row.getChargeUnit());
            result.add(doc);
        }
        return result;
    }

    /**
     * The next rows of the class with the status after the cursor id maxId (when given), in id order.
     */
    @Override
    public List<OrgStudentCourse> getPageByCourseIdAndMaxId(Long orgId, Long courseId, Integer status, Long maxId) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("courseId", courseId);
        status(builder, status);
        if (maxId != null) {
            builder.gt("id", maxId);
        }
        builder.asc("id");
        builder.setMaxSize(CURSOR_PAGE_SIZE);
        return queryList(builder);
    }

    /**
     * A row of the class of one of the students, or null.
     */
    @Override
    public OrgStudentCourse getByStudentAndClassId(Long orgId, Long classId, Collection<Long> studentIds) {
        if (CollectionUtils.isEmpty(studentIds)) {
            return null;
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("courseId", classId);
        builder.in("userId", studentIds);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    @Override
    public List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds, Long userId) {
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.in("courseId", courseIds);
        builder.eq("userId", userId);
        return queryList(builder);
    }

    /**
     * Rows of the classes and students with the status and delete status (null filters are left out).
     */
    @Override
    public List<OrgStudentCourse> getByCourseIdsStudentId(Long orgId, Collection<Long> courseIds,
            Collection<Long> userIds, Integer status, Integer delStatus) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.in("courseId", courseIds);
        builder.in("userId", userIds);
        status(builder, status);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        return queryList(builder);
    }

    /**
     * The org's rows whose student name or mobile contains the given text (both when both are given;
     * a blank one is left out).
     */
    @Override
    public List<OrgStudentCourse> getStudentCourseByStuNameAndMobile(Long orgId, String studentName, String mobileLike,
            String... fields) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, fields);
        if (StringUtils.isNotBlank(studentName)) {
            builder.like("studentName", studentName, MatchMode.ANYWHERE);
        }
        if (StringUtils.isNotBlank(mobileLike)) {
            builder.like("studentMobile", mobileLike, MatchMode.ANYWHERE);
        }
        return queryList(builder);
    }

    /**
     * Rows with id in [startId, endId) of the orgs (all when orgIds is empty) with the status and delete
     * status (null filters are left out).
     */
    @Override
    public List<OrgStudentCourse> getBetweenId(Integer startId, Integer endId, List<Long> orgIds, Integer status,
            Integer delStatus, String... fields) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder(fields);
        builder.ge("id", startId);
        builder.lt("id", endId);
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.in("orgId", orgIds);
        }
        status(builder, status);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The class's rows with the status and delete status (null filters are left out).
     */
    @Override
    public List<OrgStudentCourse> listByCourseId(Long orgId, Long courseId, Integer status, Integer delStatus) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("courseId", courseId);
        status(builder, status);
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The student's rows with one of the statuses (any when empty) and the delete status (any when
     * null).
     */
    @Override
    public List<OrgStudentCourse> listByUserId(Long orgId, Long userId, Collection<Long> statuses, Integer delStatus) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("userId", userId);
        if (CollectionUtils.isNotEmpty(statuses)) {
            builder.in("status", statuses);
        }
        if (delStatus != null) {
            builder.eq("delStatus", delStatus);
        }
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgStudentCourse> listByOrgId(Long orgId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        status(builder, status);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * Number of the class's students with the status (a null orgId leaves the org out).
     */
    @Override
    public Integer countStudents(Long orgId, Long classId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.distinctCount("userId", "num");
        builder.eq("courseId", classId);
        status(builder, status);
        return queryForObject(builder, Integer.class);
    }

    /**
     * Distinct real classes of the class's rows with the status.
     */
    @Override
    public List<Long> listReClassId(Long orgId, Long classId, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "realCourseId");
        builder.eq("courseId", classId);
        status(builder, status);
        builder.group("realCourseId");
        return queryForList(builder, Long.class);
    }

    /**
     * Distinct user ids of the class's students of any status (a null orgId leaves the org out).
     */
    @Override
    public List<Long> listStudentUserIdsByCourseIds(Long orgId, Long classId) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.eq("courseId", classId);
        builder.group("userId");
        return queryForList(builder, Long.class);
    }

    /**
     * Distinct user ids of the students of the classes with the status.
     */
    @Override
    public Set<Long> listStudentUserIdsByCourseIds(Long orgId, List<Long> classIds, Integer status) {
        if (CollectionUtils.isEmpty(classIds)) {
            return new LinkedHashSet<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, "userId");
        builder.in("courseId", classIds);
        status(builder, status);
        return new LinkedHashSet<>(queryForList(builder, Long.class));
    }

    /**
     * The student's latest row of the class, or null.
     */
    @Override
    public OrgStudentCourse listByCourseIdAndUserId(Long orgId, Long classId, Long userId) {
        return getStudentCourse(orgId, classId, userId);
    }

    /**
     * The student's latest row of the class, or null.
     */
    @Override
    public OrgStudentCourse getStudentCourse(Long orgId, Long courseId, Long userId) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("courseId", courseId);
        builder.eq("userId", userId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * The student's latest row of the real class, or null.
     */
    @Override
    public OrgStudentCourse getStudentCourseByRealCourseId(Long orgId, Long realCourseId, Long userId) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        builder.eq("realCourseId", realCourseId);
        builder.eq("userId", userId);
        builder.desc("id");
        builder.setMaxSize(1);
        return uniqueResult(builder);
    }

    /**
     * Rows (of the class when courseId is given) created (enrolled) in [startTime, endTime].
     */
    @Override
    public List<OrgStudentCourse> listByTimeRange(Long orgId, Long courseId, Date startTime, Date endTime,
            String... props) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, props);
        if (courseId != null) {
            builder.eq("courseId", courseId);
        }
        if (startTime != null) {
            builder.ge("createTime", startTime);
        }
        if (endTime != null) {
            builder.le("createTime", endTime);
        }
        return queryList(builder);
    }

    /**
     * The next rows after the cursor id start (in id order), of the status (type) and the students when
     * given.
     */
    @Override
    public List<OrgStudentCourse> listAllNeedSyncRecord(long start, Integer type, Long... stuIds) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.gt("id", start);
        status(builder, type);
        if (ArrayUtils.isNotEmpty(stuIds)) {
            builder.in("userId", Arrays.asList(stuIds));
        }
        builder.asc("id");
        builder.setMaxSize(CURSOR_PAGE_SIZE);
        return queryList(builder);
    }

    /**
     * Status per student of the class, for the students among userIds whose status is one of
     * statuses.
     */
    @Override
    public Map<Long, Integer> userMapByStatus(Long orgId, Long courseId, Collection<Long> userIds,
            Collection<Integer> statuses) {
        return CollectorUtil.collectMap(listByStatus(orgId, courseId, userIds, statuses, "userId", "status"),
                OrgStudentCourse::getUserId, OrgStudentCourse::getStatus);
    }

    /**
     * The class's rows of the students among userIds whose status is one of statuses.
     */
    @Override
    public List<OrgStudentCourse> listByStatus(Long orgId, Long courseId, Collection<Long> userIds,
            Collection<Integer> statuses, String... fields) {
        if (CollectionUtils.isEmpty(userIds) || CollectionUtils.isEmpty(statuses)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId, fields);
        builder.eq("courseId", courseId);
        builder.in("userId", userIds);
        builder.in("status", statuses);
        return queryList(builder);
    }

    /**
     * Rows not yet given a real class.
     */
    @Override
    public List<OrgStudentCourse> getNoRealCourseIdData() {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null);
        builder.or(new NullExp("realCourseId"), Expressions.eq("realCourseId", 0));
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * Rows with id in (start, end], in id order, deleted ones included.
     */
    @Override
    public List<OrgStudentCourse> listAllNeedSyncRecordWithRange(long start, long end) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.gt("id", start);
        builder.le("id", end);
        builder.asc("id");
        return queryList(builder);
    }

    /**
     * The highest id, 0 for an empty table.
     */
    @Override
    public int selectMaxId() {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder();
        builder.max("id", "maxId");
        Integer max = queryForObject(builder, Integer.class);
        return max == null ? 0 : max;
    }

    /**
     * Rows of the classes, students and orgs (an empty set leaves that filter out).
     */
    @Override
    public List<OrgStudentCourse> listByCourseIdsAndUserIds(Set<Long> classIds, Set<Long> stuIds, Set<Long> orgIds) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null);
        if (CollectionUtils.isNotEmpty(classIds)) {
            builder.in("courseId", classIds);
        }
        if (CollectionUtils.isNotEmpty(stuIds)) {
            builder.in("userId", stuIds);
        }
        if (CollectionUtils.isNotEmpty(orgIds)) {
            builder.in("orgId", orgIds);
        }
        return queryList(builder);
    }

    /**
     * One page (all when pageDto is null) of the class's rows of the students among userIds, by student
     * name.
     */
    @Override
    public List<OrgStudentCourse> listOrderByName(Long classId, Collection<Long> userIds, PageDto pageDto) {
        if (CollectionUtils.isEmpty(userIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgStudentCourse> builder = builder(null);
        builder.eq("courseId", classId);
        builder.in("userId", userIds);
        builder.asc("studentName", "id");
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    /**
     * The students' normal rows of the classes (all of the org's students when userIds is null).
     */
    @Override
    public List<OrgStudentCourse> listByUserIds(Long orgId, Collection<Long> userIds, Integer status) {
        SingleSqlBuilder<OrgStudentCourse> builder = builder(orgId);
        if (userIds != null) {
            builder.in("userId", userIds);
        }
        status(builder, status);
        return queryList(builder);
    }

    /**
     * Students in one class more than once, as "orgId_userId_classId_rows".
     */
    @Override
    public List<String> listMultiClass() {
        Map<String, Object> params = new HashMap<>();
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        return getNamedJdbcTemplate().queryForList("select concat(org_id, '_', student_id, '_', course_id, '_', count(id))"
                + " from " + TABLE + " where del_status = :delStatus group by org_id, student_id, course_id"
                + " having count(id) > 1", params, String.class);
    }

    /**
     * Distinct one-to-one classes the org's students are in.
     */
    @Override
    public List<Long> selectOneToOneClassId(Long orgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgId", orgId);
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        params.put("courseType", ONE_TO_ONE_COURSE_TYPE);
        return getNamedJdbcTemplate().queryForList("select distinct sc.course_id from " + TABLE + " sc"
                + " join cdb.org_course c on c.id = sc.course_id where sc.org_id = :orgId and sc.del_status = :delStatus"
                + " and c.course_type = :courseType", params, Long.class);
    }

    /**
     * Total contracted lesson count of the students' normal rows in one-to-one classes.
     */
    @Override
    public int sumOneToOneClassHours(Collection<Long> stuIdList) {
        if (CollectionUtils.isEmpty(stuIdList)) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userIds", stuIdList);
        params.put("status", StudentCourseStatus.NORMAL.getCode());
        params.put("delStatus", DeleteStatus.NORMAL.getValue());
        params.put("courseType", ONE_TO_ONE_COURSE_TYPE);
        Integer sum = getNamedJdbcTemplate().queryForObject("select ifnull(sum(sc.lesson_count), 0) from " + TABLE + " sc"
                + " join cdb.org_course c on c.id = sc.course_id where sc.student_id in (:userIds)"
                + " and sc.status = :status and sc.del_status = :delStatus and c.course_type = :courseType", params,
                Integer.class);
        return sum == null ? 0 : sum;
    }

    // ---- helpers ----

    /** A builder of the rows not deleted, of the org when orgId is given. */
    private SingleSqlBuilder<OrgStudentCourse> builder(Long orgId, String... props) {
        SingleSqlBuilder<OrgStudentCourse> builder = createSqlBuilder(props);
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.eq("delStatus", DeleteStatus.NORMAL.getValue());
        return builder;
    }

    private static void status(SingleSqlBuilder<OrgStudentCourse> builder, Integer status) {
        if (status != null) {
            builder.eq("status", status);
        }
    }

    private List<OrgStudentCourse> page(SingleSqlBuilder<OrgStudentCourse> builder, PageDto pageDto) {
        if (pageDto != null) {
            builder.setPage(pageDto);
        }
        return queryList(builder);
    }

    private static String[] withProps(String[] props, String prop) {
        if (props == null || props.length == 0 || ArrayUtils.contains(props, prop)) {
            return props;
        }
        return ArrayUtils.add(props, prop);
    }
}
