/*
 * Declares two operations: one takes a group-send request and returns a group-send response, the
 * other takes an organization id, search type, keyword and page and returns a student and course
 * list.
 */
package com.ixtavan.tianxiao.biz.marketing.smsGroupSend.service;

import com.ixtavan.tianxiao.biz.marketing.dto.StudentAndCourseListDto;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendRequest;
import com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto.SmsGroupSendResp;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

public interface BizSmsGroupSendService {

    SmsGroupSendResp sendAndSaveRecord(SmsGroupSendRequest reqeust);

    StudentAndCourseListDto searchStudentAndCourses(Long orgId, int searchType, String keyName, PageDto page);



}
