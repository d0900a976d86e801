/*
 * Reads a teacher's classes from the course-teacher and course DAOs, counts or lists their
 * students through the student-course DAO, and fills in names, mobiles and avatars from
 * OrgStudentService. getClassInfos and getStudentInfos both start from teacherCourses, which keeps
 * courses not marked deleted and, when a type is given, only that course type. getClassStudent
 * takes no school id and instead finds each course's org from its course-teacher rows.
 * getChangedStudent compares a caller's copy of a student with the current student record. The
 * class keeps no state besides the injected DAOs and service.
 */
package com.ixtavan.tianxiao.biz.erp.assignment.impl;

import com.ixtavan.tianxiao.biz.erp.assignment.AssignmentService;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentClassInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentClassStudentDto;
import com.ixtavan.tianxiao.biz.erp.dto.AssignmentStudentInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.UserInfoDto;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentCourseDao;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseTeacher;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * The ERP side of the homework (assignment) sub-system: a teacher's classes and their students.
 * type, when set, keeps only courses of that course type; keywords matches class names (classes)
 * or student names and mobiles (students); sort "name" orders classes by name, anything else by
 * newest class first.
 */
@Service
public class AssignmentServiceImpl implements AssignmentService {

    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgStudentCourseDao orgStudentCourseDao;
    @Resource
    private OrgStudentService orgStudentService;

    @Override
    public List<AssignmentClassInfoDto> getClassInfos(Long userId, Long schoolId, Integer type, String keywords, String sort) {
        List<OrgCourse> courses = teacherCourses(schoolId, userId, type);
        List<AssignmentClassInfoDto> result = Lists.newArrayList();
        // Returning here skips the student lookup with an empty id list.
        if (courses.isEmpty()) {
            return result;
        }
        // nullsLast puts unnamed classes at the end instead of failing on a null name.
        if ("name".equals(sort)) {
            courses.sort(Comparator.comparing(OrgCourse::getName, Comparator.nullsLast(Comparator.naturalOrder())));
        } else {
            // Descending id order, so ids 3, 7, 5 come out as 7, 5, 3.
            courses.sort(Comparator.comparing(OrgCourse::getId).reversed());
        }
        // One batch lookup for all kept courses, keyed by course id; a course with no entry gets
        // count 0 through size.
        Map<Long, List<Long>> students = orgStudentCourseDao.getStudentIdMapBycourseIds(ids(courses), schoolId);
        for (OrgCourse course : courses) {
            // The keyword is trimmed and matched case-sensitively as a substring, so " 数学 "
            // matches any name containing "数学"; a class with a null name is dropped whenever a
            // keyword is given.
            if (StringUtils.isNotBlank(keywords) && !StringUtils.contains(course.getName(), keywords.trim())) {
                continue;
            }
            AssignmentClassInfoDto dto = new AssignmentClassInfoDto();
            dto.setId(course.getId());
            dto.setName(course.getName());
            dto.setCount(size(students.get(course.getId())));
            result.add(dto);
        }
        return result;
    }

    @Override
    public List<AssignmentStudentInfoDto> getStudentInfos(Long userId, Long schoolId, Integer type, String keywords, Long classId) {
        List<Long> courseIds;
        // A given classId is used as it stands; the teacher's courses and the type filter are not
        // consulted.
        if (classId != null) {
            courseIds = Collections.singletonList(classId);
        } else {
            courseIds = ids(teacherCourses(schoolId, userId, type));
        }
        // A student enrolled in several classes appears once, in the order first met across the
        // map's values.
        Set<Long> userIds = new LinkedHashSet<>();
        for (List<Long> ids : orgStudentCourseDao.getStudentIdMapBycourseIds(courseIds, schoolId).values()) {
            userIds.addAll(ids);
        }
        List<AssignmentStudentInfoDto> result = Lists.newArrayList();
        if (userIds.isEmpty()) {
            return result;
        }
        // Ids with no student record are missing from this map and are skipped below.
        Map<Long, StudentInfoReponseDto> studentMap = orgStudentService.getUserIdStudentDtoMap(userIds, schoolId);
        for (Long id : userIds) {
            StudentInfoReponseDto student = studentMap.get(id);
            if (student == null) {
                continue;
            }
            // A student is kept if either the name or the mobile contains the keyword; a null
            // field never matches.
            if (StringUtils.isNotBlank(keywords) && !StringUtils.contains(student.getName(), keywords.trim())
                && !StringUtils.contains(student.getMobile(), keywords.trim())) {
                continue;
            }
            result.add(toStudent(id, student));
        }
        return result;
    }

    @Override
    public List<AssignmentClassStudentDto> getClassStudent(Long teacherId) {
        List<AssignmentClassStudentDto> result = Lists.newArrayList();
        List<Long> courseIds = orgCourseTeacherDao.getTeacherCourseIds(teacherId, null);
        Map<Long, Long> courseOrgMap = Maps.newHashMap();
        // If a course has several teacher rows, the last one read sets its org.
        for (OrgCourseTeacher courseTeacher : orgCourseTeacherDao.getOrgCourseTeacher(courseIds)) {
            courseOrgMap.put(courseTeacher.getOrgCourseId(), courseTeacher.getOrgId());
        }
        // Unlike getClassInfos, this runs one student-id query and one student-info query per
        // course.
        for (OrgCourse course : orgCourseDao.getOrgCourseMap(courseIds).values()) {
            if (!isNormal(course)) {
                continue;
            }
            Long orgId = courseOrgMap.get(course.getId());
            List<Long> userIds = orgStudentCourseDao.getStudentIdMapBycourseIds(Collections.singletonList(course.getId()), orgId)
                .get(course.getId());
            AssignmentClassStudentDto dto = new AssignmentClassStudentDto();
            dto.setId(course.getId());
            dto.setOrgId(orgId);
            dto.setName(course.getName());
            // The count comes from enrolment ids, so with 5 enrolled ids and 1 missing student
            // record, count is 5 while students holds 4.
            dto.setCount(size(userIds));
            List<AssignmentStudentInfoDto> students = Lists.newArrayList();
            // Skips the student service when the course has no enrolled students.
            if (userIds != null && !userIds.isEmpty()) {
                Map<Long, StudentInfoReponseDto> studentMap = orgStudentService.getUserIdStudentDtoMap(userIds, orgId);
                for (Long id : userIds) {
                    if (studentMap.get(id) != null) {
                        students.add(toStudent(id, studentMap.get(id)));
                    }
                }
            }
            dto.setStudents(students);
            result.add(dto);
        }
        return result;
    }

    /**
     * The student as the ERP holds it now when its name, mobile or head image differs from what
     * the caller holds; null when it is the same or the student is unknown.
     */
    @Override
    public UserInfoDto getChangedStudent(UserInfoDto uwp) {
        Map<Long, StudentInfoReponseDto> studentMap =
            orgStudentService.getUserIdStudentDtoMap(Collections.singletonList(uwp.getUserId()), uwp.getOrgId());
        StudentInfoReponseDto student = studentMap.get(uwp.getUserId());
        if (student == null) {
            return null;
        }
        // A null avatar becomes "", so null and "" compare equal and the returned headUrl is never
        // null.
        String headUrl = StringUtils.defaultString(student.getAvatarUrl());
        // All three fields must match for null to be returned; any one differing returns the full
        // current record.
        if (Objects.equals(student.getName(), uwp.getUserName()) && Objects.equals(student.getMobile(), uwp.getUserMobile())
            && Objects.equals(headUrl, StringUtils.defaultString(uwp.getHeadUrl()))) {
            return null;
        }
        UserInfoDto changed = new UserInfoDto();
        changed.setUserId(uwp.getUserId());
        changed.setOrgId(uwp.getOrgId());
        changed.setUserName(student.getName());
        changed.setUserMobile(student.getMobile());
        changed.setHeadUrl(headUrl);
        return changed;
    }

    /**
     * Callers pass the school id as orgId; courses missing from the course map are not returned.
     */
    private List<OrgCourse> teacherCourses(Long orgId, Long teacherUserId, Integer type) {
        List<Long> courseIds = orgCourseTeacherDao.getOrgTeacherCourseIds(orgId, teacherUserId);
        List<OrgCourse> courses = Lists.newArrayList();
        for (OrgCourse course : orgCourseDao.getOrgCourseMap(courseIds).values()) {
            // A course with a null course type is kept only when no type is asked for.
            if (isNormal(course) && (type == null || type.equals(course.getCourseType()))) {
                courses.add(course);
            }
        }
        return courses;
    }

    private static boolean isNormal(OrgCourse course) {
        // A null flag counts as not deleted; any value other than 0, such as 1, excludes the
        // course.
        return course.getIsDel() == null || course.getIsDel() == 0;
    }

    private static AssignmentStudentInfoDto toStudent(Long userId, StudentInfoReponseDto student) {
        AssignmentStudentInfoDto dto = new AssignmentStudentInfoDto();
        dto.setId(userId);
        dto.setName(student.getName());
        dto.setMobile(student.getMobile());
        dto.setHeadUrl(StringUtils.defaultString(student.getAvatarUrl()));
        return dto;
    }

    /**
     * Keeps the courses' order, so ids follow any earlier sort.
     */
    private static List<Long> ids(Collection<OrgCourse> courses) {
        List<Long> ids = Lists.newArrayList();
        for (OrgCourse course : courses) {
            ids.add(course.getId());
        }
        return ids;
    }

    /**
     * A null list means the course had no enrolment entry, counted as 0.
     */
    private static int size(List<Long> ids) {
        return ids == null ? 0 : ids.size();
    }
}
