package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;

public interface CourseClassService {

    /**
     * Creates the 1v1 class for a student and course, with its charge unit, lesson count and unit price.
     */
    public OrgStudentCourse createClassFor1V1(Long orgId, Long adminId, Long courseId, Long userId,
            Integer chargeUnit, Integer lessonCount, Double unitPrice);
    
    /**
     * Same as above, but without the unit price argument.
     */
    public OrgStudentCourse createClassFor1V1(Long orgId, Long adminId, Long courseId, Long userId,
            Integer chargeUnit, Integer lessonCount);
    /**
     * 同步1v1课程名称
     * 
     * @param orgId
     * @param userId
     */
    public void synClass1v1NameForStudentNameChange(Long orgId, Long userId);
}
