/*
 * Declares one call that sends an SMS and saves its record.
 */
package com.ixtavan.tianxiao.sal.sms.service;

public interface SmsService {
    public boolean saveAndSendSms(Long operatorId, Long smsKey, Integer userRole, Long userId, String mobile, String content);
}
