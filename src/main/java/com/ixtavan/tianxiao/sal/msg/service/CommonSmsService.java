/*
 * Declares a contract for sending one SMS and recording the send result.
 */
package com.ixtavan.tianxiao.sal.msg.service;

public interface CommonSmsService {

    /**
     * 发送短信并根据返回结果记录发送结果
     *
     */
    boolean saveAndSendSms(Long operatorId, Long smsKey, Integer userRole, Long userId, String mobile, String content);
}
