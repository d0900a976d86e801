package com.ixtavan.tianxiao.biz.erp.teacherCenter.service.impl;

import com.ixtavan.tianxiao.biz.erp.dto.response.H5LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.dto.LessonCommentStudentDto;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.service.ErpTeacherCenterService;
import com.ixtavan.tianxiao.consants.UserRole;
import com.ixtavan.tianxiao.dal.comment.constant.CommentStatus;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentDao;
import com.ixtavan.tianxiao.dal.comment.dao.OrgLessonCommentSmsDao;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonComment;
import com.ixtavan.tianxiao.dal.comment.po.OrgLessonCommentSms;
import com.ixtavan.tianxiao.dal.org.dao.OrgClassLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgCourseTeacherDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgStudentLessonDao;
import com.ixtavan.tianxiao.dal.org.dao.OrgTeacherLessonDao;
import com.ixtavan.tianxiao.dal.org.po.OrgClassLesson;
import com.ixtavan.tianxiao.dal.org.po.OrgCourse;
import com.ixtavan.tianxiao.dal.org.po.OrgStudent;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.comment.dto.CommentInfoDto;
import com.ixtavan.tianxiao.sal.comment.service.LessonCommentAudiService;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.OrgStudentsChooseListDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sal.course.service.OrgCourseListService;
import com.ixtavan.tianxiao.sal.student.api.OrgStudentService;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentInfoReponseDto;
import com.ixtavan.tianxiao.sal.teacher.api.TeacherService;
import com.ixtavan.tianxiao.sal.teacher.dto.OrgTeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The teacher centre (H5): the teacher, the teacher's classes, and the comments of the teacher's
 * lessons and students.
 */
@Service
public class ErpTeacherCenterServiceImpl implements ErpTeacherCenterService {

    @Resource
    private TeacherService teacherService;
    @Resource
    private LessonCommentAudiService lessonCommentAudiService;
    @Resource
    private OrgLessonCommentDao orgLessonCommentDao;
    @Resource
    private OrgLessonCommentSmsDao orgLessonCommentSmsDao;
    @Resource
    private OrgClassLessonDao orgClassLessonDao;
    @Resource
    private OrgStudentLessonDao orgStudentLessonDao;
    @Resource
    private OrgTeacherLessonDao orgTeacherLessonDao;
    @Resource
    private OrgCourseTeacherDao orgCourseTeacherDao;
    @Resource
    private OrgCourseDao orgCourseDao;
    @Resource
    private OrgStudentDao orgStudentDao;
    @Resource
    private OrgStudentService orgStudentService;
    @Resource
    private OrgCourseListService orgCourseListService;

    /** The org's teacher (by user id), or null when the org has no such teacher. */
    @Override
    public TeacherResponseDto getTeacherInfo(Long teacherId, Long orgId) {
        OrgTeacherResponseDto teacher = teacherService.getOrgTeacherMap(orgId, Collections.singletonList(teacherId)).get(teacherId);
        if (teacher == null) {
            return null;
        }
        TeacherResponseDto dto = new TeacherResponseDto();
        dto.setTeacherId(teacher.getTeacherId());
        dto.setTeacherName(teacher.getTeacherName());
        dto.setMobile(teacher.getMobile());
        dto.setAvatar(teacher.getAvatar());
        return dto;
    }

    /**
     * One entry per student of the lesson (id = the student's user id): commentCount and score of
     * the student's own comments on the lesson. status (CommentStatus code) keeps only students who
     * have (COMMENTED) or have not (NOT_COMMENT) commented; hasReplied keeps only students the
     * teacher has (true) or has not (false) commented on. The page's count is the number kept.
     */
    @Override
    public List<CommentAuditDto> getTeacherComment(Long orgId, Long lessonId, Boolean hasReplied, Integer status, PageDto page) {
        List<Long> userIds = orgStudentLessonDao.getUserIds(lessonId, orgId);
        Set<Long> replied = Sets.newHashSet();
        for (OrgLessonComment comment : orgLessonCommentDao.getLessonTeacherComments(lessonId, null)) {
            replied.add(comment.getToId());
        }
        List<OrgLessonComment> studentComments = orgLessonCommentDao.getLessonStudentComments(lessonId, null);
        List<CommentAuditDto> result = Lists.newArrayList();
        Map<Long, StudentInfoReponseDto> students = userIds.isEmpty() ? Collections.emptyMap()
            : orgStudentService.getUserIdStudentDtoMap(userIds, orgId);
        for (Long userId : userIds) {
            CommentAuditDto dto = new CommentAuditDto();
            dto.setId(userId);
            int count = 0;
            double score = 0;
            for (OrgLessonComment comment : studentComments) {
                if (userId.equals(comment.getFromId())) {
                    count++;
                    score += comment.getScore() == null ? 0 : comment.getScore();
                }
            }
            boolean commented = count > 0;
            if ((status != null && status == CommentStatus.COMMENTED.getCode() && !commented)
                || (status != null && status == CommentStatus.NOT_COMMENT.getCode() && commented)
                || (hasReplied != null && hasReplied != replied.contains(userId))) {
                continue;
            }
            dto.setCommentCount(count);
            dto.setScore(commented ? score / count : 0D);
            StudentInfoReponseDto student = students.get(userId);
            if (student != null) {
                dto.setName(student.getName());
                dto.setAvatarUrl(student.getAvatarUrl());
            }
            result.add(dto);
        }
        return page(result, page);
    }

    /** Of the given lessons, the one that started last before now; null when none has started. */
    @Override
    public H5LessonResponseDto getLastLesson(List<H5LessonResponseDto> lessonInfoResponseDtos, Long studentId) {
        Date now = new Date();
        H5LessonResponseDto last = null;
        for (H5LessonResponseDto lesson : lessonInfoResponseDtos) {
            Date start = lesson.getLessonStartTime();
            if (start != null && !start.after(now) && (last == null || start.after(last.getLessonStartTime()))) {
                last = lesson;
            }
        }
        return last;
    }

    /**
     * The comments between a teacher and a student (user ids), in every org the student is in:
     * type UserRole.STUDENT (2) gives the student's comments on the teacher, any other type the
     * teacher's comments on the student; each with the student and the number of comment reminders
     * the student was sent for its lesson.
     */
    @Override
    public List<LessonCommentStudentDto> getCommentList(Long teacherId, Long studentId, Integer type) {
        boolean fromStudent = type != null && type == UserRole.STUDENT.getRole();
        List<LessonCommentStudentDto> result = Lists.newArrayList();
        for (OrgStudent student : orgStudentDao.getStudentByUserId(studentId, 0)) {
            List<OrgLessonComment> comments = orgLessonCommentDao.getStudentComments(student.getOrgId(), studentId,
                fromStudent ? UserRole.STUDENT.getRole() : UserRole.TEACHER.getRole(), fromStudent, null, null, null);
            for (OrgLessonComment comment : comments) {
                if (!Objects.equals(fromStudent ? comment.getToId() : comment.getFromId(), teacherId)) {
                    continue;
                }
                LessonCommentStudentDto dto = new LessonCommentStudentDto();
                dto.setStudentInfo(studentInfo(student));
                dto.setCommentInfo(commentInfo(comment));
                OrgLessonCommentSms sms = orgLessonCommentSmsDao.getCommentSms(student.getOrgId(), comment.getLessonId(),
                    studentId, UserRole.STUDENT.getRole());
                dto.setSend(sms == null || sms.getSend() == null ? 0 : sms.getSend());
                dto.setCommentStatus(CommentStatus.COMMENTED);
                result.add(dto);
            }
        }
        return result;
    }

    /** The org's classes the teacher teaches, one page, with their lessons, teachers and students. */
    @Override
    public List<CourseListReponseDto> getCoursesList(Long teacherId, Long orgId, PageDto pageDto) {
        List<Long> courseIds = orgCourseTeacherDao.getOrgTeacherCourseIds(orgId, teacherId);
        List<OrgCourse> courses = Lists.newArrayList();
        for (OrgCourse course : orgCourseDao.getOrgCourseMap(courseIds).values()) {
            if (course.getIsDel() == null || course.getIsDel() == 0) {
                courses.add(course);
            }
        }
        courses = page(courses, pageDto);
        if (courses.isEmpty()) {
            return Lists.newArrayList();
        }
        return orgCourseListService.getCourseList(courses, orgId, true, false, true, true, true, true, false);
    }

    /**
     * The comment statistics of the lesson's teachers (its org read from the lesson): onlyFocus is
     * the set type and hasReplied whether system (automatic) comments count, as
     * LessonCommentAudiService.getTeacherAuditList takes them.
     */
    @Override
    public List<CommentAuditDto> getTeacherAuditList(Long lessonId, Integer onlyFocus, Boolean hasReplied, PageDto page) {
        OrgClassLesson lesson = orgClassLessonDao.getById(lessonId);
        if (lesson == null) {
            return Lists.newArrayList();
        }
        List<Long> teacherIds = orgTeacherLessonDao.getUserIds(lessonId, lesson.getOrgId());
        if (teacherIds.isEmpty()) {
            return Lists.newArrayList();
        }
        return page(lessonCommentAudiService.getTeacherAuditList(lesson.getOrgId(), teacherIds, onlyFocus, hasReplied), page);
    }

    private static OrgStudentsChooseListDto studentInfo(OrgStudent student) {
        OrgStudentsChooseListDto dto = new OrgStudentsChooseListDto();
        dto.setStudentId(student.getId());
        dto.setUserId(student.getUserId());
        dto.setName(student.getName());
        dto.setMobile(student.getShowMobile());
        return dto;
    }

    private static CommentInfoDto commentInfo(OrgLessonComment comment) {
        CommentInfoDto dto = new CommentInfoDto();
        dto.setCommentId(comment.getId());
        dto.setLessonId(comment.getLessonId());
        dto.setCourseId(comment.getCourseId());
        dto.setUserRole(comment.getUserRole());
        dto.setFromId(comment.getFromId());
        dto.setToId(comment.getToId());
        dto.setScore(comment.getScore() == null ? null : comment.getScore().doubleValue());
        dto.setContent(comment.getContent());
        dto.setCustomFastComment(comment.getCustomFastComment());
        dto.setCreateTime(comment.getCreateTime());
        return dto;
    }

    /** The page's part of the list (all of it without a page); sets the page's counts. */
    private static <T> List<T> page(List<T> list, PageDto page) {
        if (page == null) {
            return list;
        }
        page.setCount(list.size());
        int from = Math.min(page.firstNum(), list.size());
        List<T> part = Lists.newArrayList(list.subList(from, Math.min(from + page.getPageSize(), list.size())));
        page.setCurPageCount(part.size());
        return part;
    }
}
