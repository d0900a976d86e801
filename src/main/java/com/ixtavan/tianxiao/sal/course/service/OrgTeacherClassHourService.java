/*
 * Declares the teacher class-hour queries for one organization: a paged list and a paged detail
 * lookup, both filtered by a request DTO; an unpaged query for export; and an export method that
 * takes the servlet response, a date and a list of results.
 */
package com.ixtavan.tianxiao.sal.course.service;

import com.ixtavan.tianxiao.sal.course.dto.request.TeacherClassHourRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.response.TeacherClassHourDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface OrgTeacherClassHourService {
    
    List<TeacherClassHourDto> queryTeacherClassHourList(Long orgId, TeacherClassHourRequestDto requestParam, PageDto page);
    
    TeacherClassHourDto queryTeacherClassHourDetail(Long orgId, TeacherClassHourRequestDto requestParam, PageDto page);
    
    List<TeacherClassHourDto> exportTeacherClassHoursData(Long orgId, TeacherClassHourRequestDto requestParam);
    
    void export(HttpServletResponse response, Long orgId, Date date, List<TeacherClassHourDto> dtoList);
}
