/*
 * Declares the SMS group-send operations: paging through an org's send records, reading one
 * record's detail, marking a record as sent, and resolving the students and courses a group
 * message targets.
 */
package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.service;

import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendListDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendRequest;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendResp;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.StudentDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.List;

public interface SmsGroupSendService {

    List<SmsGroupSendListDto> listSendRecord(Long orgId, Long lastRecordId, PageDto pageDto);

    boolean markSendStatus(Long recordId, Long orgId, String failureStuIds);

    List<StudentDto> getAllStudents(SmsGroupSendRequest request);

    SmsGroupSendResp pullStuOrCourseInfos(SmsGroupSendRequest request);

    SmsGroupSendListDto getSmsGroupSendRecordDetail(Integer orgId, Long recordId);
}
