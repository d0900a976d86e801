/*
 * Takes a signup course and a student course record and returns an OrgStudentCourse.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.dal.org.po.OrgStudentCourse;
import com.ixtavan.tianxiao.dal.signup.po.OrgSignupCourse;

public interface ErpStudentCourseService {
    OrgStudentCourse signupToStudentCourse(OrgSignupCourse orderCourse, OrgStudentCourse orgStudentCourse);
}
