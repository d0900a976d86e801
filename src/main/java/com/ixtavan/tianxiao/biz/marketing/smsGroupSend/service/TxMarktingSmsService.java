/*
 * Declares a per-organization lookup of remaining SMS count and a call that sends one content
 * string to a collection of students and returns a send response.
 */
package com.ixtavan.tianxiao.biz.marketing.smsGroupSend.service;

import com.ixtavan.tianxiao.biz.marketing.dto.SmsSendResponse;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;

import java.util.Collection;

public interface TxMarktingSmsService {

    Integer leftSmsCount(Long orgId);

    SmsSendResponse sendSmsMessage(  Long orgId, Collection<StudentDto> studentDto, String content);

}
