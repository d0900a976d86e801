/*
 * Callers get one boolean that tells them whether the message was delivered.
 */
package com.ixtavan.tianxiao.sal.sms.service;

/**
 * 发送短信并保存短信记录
 */
public interface CommonSmsService {
    boolean saveAndSendSms(Long operatorId, Long senderKey, Integer userRole, Long userId, String mobile, String content);

}
