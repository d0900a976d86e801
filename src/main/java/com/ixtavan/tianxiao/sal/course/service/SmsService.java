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
     * @param userId
     * @param ids id类型 orgLesson.id or studentLessonId or classStudentId
     * @param smsType SmsType
     * @return smsSetId
     */
    List<Long> sendCourseSms(Long orgId, Long userId, Integer smsType, List<Long> ids);
    
    /**
     * 查看短信详情
     * 
     * @param orgId
     * @param smsId
     * @param smsSetId
     * @param smsType
     */
    void viewSms(Long orgId, Long smsId, Long smsSetId, Integer smsType);
}
