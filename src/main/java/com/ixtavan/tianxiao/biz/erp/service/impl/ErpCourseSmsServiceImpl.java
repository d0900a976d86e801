/*
 * Builds an org's course notice reports by joining lesson, course, notice, student and teacher
 * records. getCourseList groups lessons in a time range by course, filters the courses by type,
 * pages them, and then counts each course's notice records sent and viewed, split between teacher
 * and student receivers. getCourseSmsViewList loads one course's records, splits receiver ids by
 * role, batch-loads the students and teachers, and copies each receiver's name and mobile onto the
 * record. Both methods use isTeacher to pick the role, so any record that is not marked teacher is
 * treated as a student.
 */
package com.ixtavan.tianxiao.biz.erp.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.request.UserSmsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.CourseSmsListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.UserSmsResponseDto;
import com.ixtavan.tianxiao.biz.erp.service.ErpCourseSmsService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseSmsDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgCourseSms;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.dal.user.dao.TeacherDao;
import com.ixtavan.tianxiao.dal.user.po.Teacher;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Course notices (SMS) of an org: per course with lessons in a time range, how many students and
 * teachers were sent notices and how many viewed them; and per course, each receiver's record.
 */
@Service
public class ErpCourseSmsServiceImpl implements ErpCourseSmsService {

    /**
     * The service holds only these injected DAOs, so no state carries over between calls.
     */
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgCourseSmsDao orgCourseSmsDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private TeacherDao teacherDao;

    /**
     * Courses with lessons between startTime and endTime, in order of their first lesson; type,
     * when set, is the course type code the courses must have. The page's count is set to the
     * number of courses found.
     */
    @Override
    public List<CourseSmsListDto> getCourseList(Long orgId, Date startTime, Date endTime, String type, PageDto pageDto) {
        // A LinkedHashMap fed with lessons already sorted by start time keeps courses in order of
        // their first lesson, and each course's list stays sorted.
        Map<Long, List<OrgClassLesson>> courseLessons = new LinkedHashMap<>();
        List<OrgClassLesson> lessons = orgClassLessonDao.getLessonDates(orgId, null, null, startTime, endTime);
        // Sorting must come before grouping, or the first and last lessons read below would be
        // wrong; a lesson with a null start time makes this comparison throw.
        lessons.sort((a, b) -> a.getStartTime().compareTo(b.getStartTime()));
        for (OrgClassLesson lesson : lessons) {
            courseLessons.computeIfAbsent(lesson.getCourseId(), k -> Lists.newArrayList()).add(lesson);
        }
        Map<Long, OrgCourse> courseMap = orgCourseDao.getOrgCourseMap(courseLessons.keySet());
        List<OrgCourse> courses = Lists.newArrayList();
        for (Long courseId : courseLessons.keySet()) {
            OrgCourse course = courseMap.get(courseId);
            // Courses absent from the course map are dropped; type is trimmed and compared to the
            // decimal text of the course type, so " 2 " matches type 2.
            if (course != null && (StringUtils.isBlank(type) || type.trim().equals(String.valueOf(course.getCourseType())))) {
                courses.add(course);
            }
        }
        // Paging happens after the type filter so the count matches what can be paged. With 25
        // courses, firstNum 20 and page size 10, from is 20 and the page holds 5; a firstNum past
        // the end clamps to an empty page.
        if (pageDto != null) {
            pageDto.setCount(courses.size());
            int from = Math.min(pageDto.firstNum(), courses.size());
            courses = courses.subList(from, Math.min(from + pageDto.getPageSize(), courses.size()));
            pageDto.setCurPageCount(courses.size());
        }
        List<CourseSmsListDto> result = Lists.newArrayList();
        // An empty page returns before the notice query, so courseIds is never empty when it is
        // used.
        if (courses.isEmpty()) {
            return result;
        }
        List<Long> courseIds = Lists.newArrayList();
        for (OrgCourse course : courses) {
            courseIds.add(course.getId());
        }
        Map<Long, List<OrgCourseSms>> smsMap = Maps.newHashMap();
        // One query fetches notices for every course on the page, and the results are then
        // bucketed by course id.
        for (OrgCourseSms sms : orgCourseSmsDao.getOrgCourseSmsList(orgId, courseIds, null)) {
            smsMap.computeIfAbsent(sms.getCourseId(), k -> Lists.newArrayList()).add(sms);
        }
        for (OrgCourse course : courses) {
            List<OrgClassLesson> ofCourse = courseLessons.get(course.getId());
            CourseSmsListDto dto = new CourseSmsListDto();
            dto.setOrgCourseId(course.getId());
            dto.setOrgCourseNumber(course.getNumber());
            dto.setCourseName(course.getName());
            dto.setColor(course.getColor());
            // ofCourse is never empty, because a course key is only created when a lesson is
            // added. The end time comes from the lesson that starts last.
            dto.setStartTime(ofCourse.get(0).getStartTime());
            dto.setEndTime(ofCourse.get(ofCourse.size() - 1).getEndTime());
            dto.setLessonCount(ofCourse.size());
            int smsStudent = 0, smsTeacher = 0, viewStudent = 0, viewTeacher = 0;
            for (OrgCourseSms sms : smsMap.getOrDefault(course.getId(), Lists.newArrayList())) {
                // Sent and viewed are counted independently: sent means send is above 0, and
                // viewed means view status is exactly 1, so a record can count as viewed without
                // counting as sent.
                boolean sent = sms.getSend() != null && sms.getSend() > 0;
                boolean viewed = sms.getViewStatus() != null && sms.getViewStatus() == 1;
                if (isTeacher(sms)) {
                    smsTeacher += sent ? 1 : 0;
                    viewTeacher += viewed ? 1 : 0;
                } else {
                    smsStudent += sent ? 1 : 0;
                    viewStudent += viewed ? 1 : 0;
                }
            }
            dto.setSmsStudent(smsStudent);
            dto.setSmsTeacher(smsTeacher);
            dto.setViewStudent(viewStudent);
            dto.setViewTeacher(viewTeacher);
            result.add(dto);
        }
        return result;
    }

    /**
     * The notice records of one course for one receiver role (all roles when unset), with each
     * receiver's name and mobile.
     */
    @Override
    public List<UserSmsResponseDto> getCourseSmsViewList(Long orgId, UserSmsRequestDto requestDto) {
        List<OrgCourseSms> list = orgCourseSmsDao.getOrgCourseSmsList(orgId, requestDto.getCourseId(), requestDto.getUserRole());
        List<Long> studentIds = Lists.newArrayList();
        List<Long> teacherIds = Lists.newArrayList();
        // Receiver ids are split by role so that each group can be loaded in one batch.
        for (OrgCourseSms sms : list) {
            (isTeacher(sms) ? teacherIds : studentIds).add(sms.getUserId());
        }
        // The batch loads are skipped when a group is empty; students are looked up by the
        // record's user id within this org.
        Map<Long, OrgStudent> students = studentIds.isEmpty() ? Maps.newHashMap() : orgStudentDao.getStudentMap(studentIds, orgId);
        Map<Long, Teacher> teachers = Maps.newHashMap();
        if (!teacherIds.isEmpty()) {
            // Teachers are keyed by user id, and a later entry with the same id overwrites an
            // earlier one.
            for (Teacher teacher : teacherDao.getByUserIds(teacherIds)) {
                teachers.put(teacher.getUserId(), teacher);
            }
        }
        List<UserSmsResponseDto> result = Lists.newArrayList();
        for (OrgCourseSms sms : list) {
            UserSmsResponseDto dto = new UserSmsResponseDto();
            dto.setUserId(sms.getUserId());
            dto.setUserRole(sms.getUserRole());
            dto.setSend(sms.getSend());
            dto.setViewStatus(sms.getViewStatus());
            if (isTeacher(sms)) {
                Teacher teacher = teachers.get(sms.getUserId());
                // A receiver with no matching teacher or student is still listed, with name and
                // mobile left unset.
                if (teacher != null) {
                    dto.setName(teacher.getRealName());
                    dto.setMobile(teacher.getMobile());
                }
            } else {
                OrgStudent student = students.get(sms.getUserId());
                if (student != null) {
                    dto.setName(student.getName());
                    dto.setMobile(student.getMobile());
                }
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * A null role never counts as teacher, so such records fall on the student side everywhere.
     */
    private static boolean isTeacher(OrgCourseSms sms) {
        return sms.getUserRole() != null && sms.getUserRole() == UserRole.TEACHER.getRole();
    }
}
