package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;

public interface CourseClassService {

    /**
     * Creates the 1v1 class for a student and course, with separate student and teacher prices.
     */
    public OrgStudentCourse createClassFor1V1(Long orgId, Long studentId, Long courseId, Long adminId,
            Integer stuCoursePrice, Integer teacherPrice, Double unitPrice);
    
    /**
     * Same as above, but without the unit price argument.
     */
    public OrgStudentCourse createClassFor1V1(Long orgId, Long studentId, Long courseId, Long adminId,
            Integer stuCoursePrice, Integer teacherPrice);
    /**
     * 同步1v1课程名称
     * 
     * @param orgId
     * @param studentId
     */
    public void synClass1v1NameForStudentNameChange(Long orgId, Long studentId);
}
