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
     * @param studentId
     * @param classId
     */
    StuentCenterCourseLessonDto getCourseLesson(Long orgId, Long studentId, Long classId);

    /**
     * Returns a loose map rather than a typed DTO; appraiseStatus selects which comments are
     * included.
     */
    public Map<String, Object> buildStudentCommentDetail(Long orgId, Long studentId, Long lessonId, Integer appraiseStatus);

    Map<String, Object> buildLessonInfo(Long orgId, Long studentId, Long classId);

    /**
     * Ends the student center session identified by token.
     */
    void quitStudentCenter(String token);

    /**
     * returnUrl is where login sends the user back to.
     */
    String getStudentCenterLoginUrl(String returnUrl);
}
