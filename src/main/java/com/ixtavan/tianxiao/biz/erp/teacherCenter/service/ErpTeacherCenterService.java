/*
 * Declares the teacher-center queries: a teacher's profile, comment and audit listings, a
 * teacher's course list, and choosing one lesson from a given list for a student; the paged
 * methods take a PageDto.
 */
package com.ixtavan.tianxiao.biz.erp.teacherCenter.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.H5LessonResponseDto;
import com.ixtavan.tianxiao.biz.erp.teacherCenter.dto.LessonCommentStudentDto;
import com.ixtavan.tianxiao.sal.comment.dto.CommentAuditDto;
import com.ixtavan.tianxiao.sal.course.dto.response.CourseListReponseDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface ErpTeacherCenterService {

    TeacherResponseDto getTeacherInfo(Long teacherId, Long orgId);

    /**
     * Compared with getTeacherAuditList, this one is scoped by orgId and filters by status rather
     * than onlyFocus.
     */
    List<CommentAuditDto> getTeacherComment(Long orgId, Long lessonId, Boolean hasReplied, Integer status, PageDto page);

    /**
     * 获取最后一节课
     */
    H5LessonResponseDto getLastLesson(List<H5LessonResponseDto> lessonInfoResponseDtos, Long studentId);

    public List<LessonCommentStudentDto> getCommentList(Long teacherId, Long studentId, Integer type);

    List<CourseListReponseDto> getCoursesList(Long teacherId, Long orgId, PageDto pageDto);

    List<CommentAuditDto> getTeacherAuditList(Long lessonId, Integer onlyFocus, Boolean hasReplied, PageDto page);

}
