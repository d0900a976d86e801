/*
 * Declares SMS course queries: a paged course list in a time window filtered by a string type, and
 * a per-user SMS view list built from a request DTO.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.request.UserSmsRequestDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.CourseSmsListDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.UserSmsResponseDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface ErpCourseSmsService {
    List<CourseSmsListDto> getCourseList(Long orgId, Date startTime, Date endTime, String type, PageDto pageDto);

    List<UserSmsResponseDto> getCourseSmsViewList(Long orgId, UserSmsRequestDto requestDto);
}
