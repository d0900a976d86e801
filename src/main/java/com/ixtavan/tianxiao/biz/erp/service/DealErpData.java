/*
 * Declares four data-maintenance jobs; three take an orgId, and dealSignupCourse takes no
 * arguments.
 */
package com.ixtavan.tianxiao.biz.erp.service;

public interface DealErpData {

    void dealSignStudent(Long orgId);
    
    void dealSignupCourse();
    
    void checkQuitButSignin(Long orgId);
    
    void changeErpStudentCourseStatus(Long orgId);
}
