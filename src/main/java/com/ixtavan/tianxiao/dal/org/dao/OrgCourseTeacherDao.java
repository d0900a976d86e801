package com.ixtavan.tianxiao.dal.org.dao;

import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.sqlbuilder.support.CommonDao;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The teachers (user ids) of the org courses. status: null = any.
 */
public interface OrgCourseTeacherDao extends CommonDao<OrgCourseTeacher> {

    List<OrgCourseTeacher> getOrgCourseTeacher(Collection<Long> courseIds);

    List<OrgCourseTeacher> getOrgCourseTeacher(Collection<Long> courseIds, Integer status);

    /** The rows of the org's course. */
    List<OrgCourseTeacher> getTeacher(Long orgId, Long courseId);

    /** Teacher user ids of the course. */
    List<Long> getTeacherIdsByCourseId(Long courseId);

    /** Teacher user ids of each course. */
    Map<Long, List<Long>> getTeacherMap(Collection<Long> courseIds);

    /** Real names (cdb.teacher) of the teachers of each course. */
    Map<Long, List<String>> getAllTeacherNames(Collection<Long> courseIds);

    /** Distinct ids of the courses the teacher teaches. */
    List<Long> getCourseIdByTeacherId(Long teacherUserId);

    /** Distinct ids of the courses the teachers teach. */
    List<Long> getCourseIdsByteacherIds(Collection<Long> teacherUserIds);

    /** Distinct ids of the org's courses the teacher teaches. */
    List<Long> getOrgTeacherCourseIds(Long orgId, Long teacherUserId);

    /** Distinct ids of the courses the teacher teaches with this status. */
    List<Long> getTeacherCourseIds(Long teacherUserId, Integer status);

    /** Sets the status of the rows of the teachers. */
    int updateStatusWithUserIds(Collection<Long> teacherUserIds, Integer status);
}
