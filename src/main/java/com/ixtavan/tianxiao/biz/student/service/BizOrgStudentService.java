/*
 * Declares organization-level student operations: deleting one or many students, unbinding a
 * WeChat openId, and listing a student's current and past classes.
 */
package com.ixtavan.tianxiao.biz.student.service;

import com.ixtavan.tianxiao.sal.student.dto.request.StudentCommenRequestDto;
import com.ixtavan.tianxiao.sal.student.dto.response.StudentCourseInfoReponseDto;

import java.util.List;
import java.util.Set;

public interface BizOrgStudentService {
    /**
     * The single delete takes the DTO first and the org id second, while batchDelStudent takes the
     * org id first.
     */
    void delStudent(StudentCommenRequestDto dto, Long orgId);
    /**
     * 批量删除学员
     * @param orgId 机构id
     * @param studentIds 待删除学生ids
     */
    void batchDelStudent(Long orgId, Set<Long> studentIds);

    void unbindWechat(String openId);

    List<StudentCourseInfoReponseDto> getStudentCurrentClass(Long orgId, StudentCommenRequestDto dto);

    List<StudentCourseInfoReponseDto> getStudentHistoryClass(Long orgId, StudentCommenRequestDto dto);
}
