package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterCourseListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StudentCenterInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.StuentCenterCourseLessonDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Map;

public interface ErpStudentCenterService {

    StudentCenterCourseListDto getCourseList(Long orgId, Long studentId, PageDto pageDto);

    StudentCenterInfoDto getInfo(Long orgId, Long studentId);

    /**
     * 获取学员在班级下的课节信息
     * @param orgId
     * @param courseId
     * @param studentId
     */
    StuentCenterCourseLessonDto getCourseLesson(Long orgId, Long courseId, Long studentId);

    /**
     * Returns a loose map rather than a typed DTO; userRole selects which comments are
     * included.
     */
    public Map<String, Object> buildStudentCommentDetail(Long orgId, Long lessonId, Long studentId, Integer userRole);

    Map<String, Object> buildLessonInfo(Long orgId, Long lessonId, Long studentId);

    /**
     * Ends the student center session identified by token.
     */
    void quitStudentCenter(String token);

    /**
     * smsToken carries the WeChat app id the login link is built for.
     */
    String getStudentCenterLoginUrl(String smsToken);
}
