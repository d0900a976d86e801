/*
 * Maps courses to their teachers, and teachers to their courses, over the org course teacher rows.
 * Course-to-teacher lookups go through getOrgCourseTeacher, which orders rows by id, so the
 * derived lists and the LinkedHashMap results keep row order. Teacher-to-course lookups all go
 * through the private courseIds helper, which returns each course id once. Teacher names come from
 * a raw join with cdb.teacher.
 */
package com.ixtavan.tianxiao.dal.org.dao.impl;

import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.sqlbuilder.SingleSqlBuilder;
import com.ixtavan.tianxiao.sqlbuilder.support.JdbcTemplateDaoSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class OrgCourseTeacherDaoImpl extends JdbcTemplateDaoSupport<OrgCourseTeacher> implements OrgCourseTeacherDao {

    public OrgCourseTeacherDaoImpl() {
        super(OrgCourseTeacher.class);
    }

    @Override
    public List<OrgCourseTeacher> getOrgCourseTeacher(Collection<Long> courseIds) {
        // Passing a null status applies no status filter.
        return getOrgCourseTeacher(courseIds, null);
    }

    @Override
    public List<OrgCourseTeacher> getOrgCourseTeacher(Collection<Long> courseIds, Integer status) {
        // Empty or null input returns a new list without querying.
        if (CollectionUtils.isEmpty(courseIds)) {
            return new ArrayList<>();
        }
        SingleSqlBuilder<OrgCourseTeacher> builder = createSqlBuilder();
        builder.in("orgCourseId", courseIds);
        if (status != null) {
            builder.eq("status", status);
        }
        // Ascending id gives a stable row order that the lists and maps built from this method
        // keep.
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<OrgCourseTeacher> getTeacher(Long orgId, Long courseId) {
        SingleSqlBuilder<OrgCourseTeacher> builder = createSqlBuilder();
        builder.eq("orgId", orgId);
        builder.eq("orgCourseId", courseId);
        // Unlike getOrgCourseTeacher, this lookup has no status filter and does not check its
        // arguments for null.
        builder.asc("id");
        return queryList(builder);
    }

    @Override
    public List<Long> getTeacherIdsByCourseId(Long courseId) {
        List<Long> ids = new ArrayList<>();
        // Ids follow row id order with one entry per row, so a teacher listed twice for the course
        // appears twice.
        for (OrgCourseTeacher teacher : getOrgCourseTeacher(Collections.singletonList(courseId))) {
            ids.add(teacher.getUserId());
        }
        return ids;
    }

    @Override
    public Map<Long, List<Long>> getTeacherMap(Collection<Long> courseIds) {
        Map<Long, List<Long>> map = new LinkedHashMap<>();
        // Courses get keys in the order their first row appears, and a course with no teacher rows
        // gets no key.
        for (OrgCourseTeacher teacher : getOrgCourseTeacher(courseIds)) {
            map.computeIfAbsent(teacher.getOrgCourseId(), k -> new ArrayList<>()).add(teacher.getUserId());
        }
        return map;
    }

    @Override
    public Map<Long, List<String>> getAllTeacherNames(Collection<Long> courseIds) {
        Map<Long, List<String>> map = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(courseIds)) {
            return map;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("courseIds", courseIds);
        // The inner join drops teacher rows that have no matching cdb.teacher row, and results are
        // ordered by the link row id.
        getNamedJdbcTemplate().query("select ct.org_course_id, t.real_name from cdb.org_course_teacher ct"
                + " join cdb.teacher t on t.user_id = ct.user_id where ct.org_course_id in (:courseIds)"
                + " order by ct.id", params, rs -> {
                    map.computeIfAbsent(rs.getLong(1), k -> new ArrayList<>()).add(rs.getString(2));
                });
        return map;
    }

    @Override
    public List<Long> getCourseIdByTeacherId(Long teacherUserId) {
        // A null teacher id becomes a null list, which the helper turns into an empty result.
        return courseIds(null, teacherUserId == null ? null : Collections.singletonList(teacherUserId), null);
    }

    @Override
    public List<Long> getCourseIdsByteacherIds(Collection<Long> teacherUserIds) {
        return courseIds(null, teacherUserIds, null);
    }

    @Override
    public List<Long> getOrgTeacherCourseIds(Long orgId, Long teacherUserId) {
        return courseIds(orgId, teacherUserId == null ? null : Collections.singletonList(teacherUserId), null);
    }

    @Override
    public List<Long> getTeacherCourseIds(Long teacherUserId, Integer status) {
        return courseIds(null, teacherUserId == null ? null : Collections.singletonList(teacherUserId), status);
    }

    @Override
    public int updateStatusWithUserIds(Collection<Long> teacherUserIds, Integer status) {
        if (CollectionUtils.isEmpty(teacherUserIds)) {
            return 0;
        }
        Map<String, Object> params = new HashMap<>();
        // The id collection goes under userId, next to the two columns being written. Empty or
        // null input returns 0 without an update.
        params.put("userId", teacherUserIds);
        params.put("status", status);
        params.put("updateTime", new Date());
        return update(params, "status", "updateTime");
    }

    private List<Long> courseIds(Long orgId, Collection<Long> teacherUserIds, Integer status) {
        // Null or empty teacher ids return an empty list before any query runs.
        if (CollectionUtils.isEmpty(teacherUserIds)) {
            return new ArrayList<>();
        }
        // Only orgCourseId is selected, so each row maps straight to a Long.
        SingleSqlBuilder<OrgCourseTeacher> builder = createSqlBuilder("orgCourseId");
        if (orgId != null) {
            builder.eq("orgId", orgId);
        }
        builder.in("userId", teacherUserIds);
        if (status != null) {
            builder.eq("status", status);
        }
        // Grouping returns each course once, even when several matching rows link it to the given
        // teachers.
        builder.group("orgCourseId");
        return queryForList(builder, Long.class);
    }
}
