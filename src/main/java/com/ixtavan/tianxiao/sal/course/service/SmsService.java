package com.ixtavan.tianxiao.sal.course.service;

import java.util.List;

/**
 * 短信相关
 */
public interface SmsService {
    

    /**
     * 根据不同的ids批量发短信信息
     * 
     * @param orgId
     * @param courseId
     * @param userRole UserRole
     * @param userIds OrgStudent ids for students, user ids for teachers
     * @return the ids whose SMS was sent
     */
    List<Long> sendCourseSms(Long orgId, Long courseId, Integer userRole, List<Long> userIds);
    
    /**
     * 查看短信详情
     * 
     * @param orgId
     * @param courseId
     * @param userId
     * @param userRole
     */
    void viewSms(Long orgId, Long courseId, Long userId, Integer userRole);
}
