/*
 * Declares course list queries for one organization: time-windowed paged lists, one course's
 * detail, a keyword list with attendance rates, and a list built from a weike request.
 */
package com.ixtavan.tianxiao.biz.erp.service;

import com.ixtavan.tianxiao.biz.erp.dto.response.AppCourseListInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.CourseListInfoDto;
import com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter.WeiKeListInfoDto;
import com.ixtavan.tianxiao.sal.course.dto.request.CourseListRequestDto;
import com.ixtavan.tianxiao.sal.course.dto.request.WeikeRequestDto;
import com.ixtavan.tianxiao.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

public interface ErpCourseListService {

    /**
     * Same inputs as getCourseList, but always returns AppCourseListInfoDto elements.
     */
    public List<AppCourseListInfoDto> getOnlyCourseList(Long orgId, Date startTime, Date endTime, CourseListRequestDto courseListRequestDto, PageDto pageDto);

    /**
     * Generic in E: cl picks the class of the returned elements, so one query shape can fill
     * different DTO types.
     */
    public <E> List<E> getCourseList(Long orgId, Date startTime, Date endTime, CourseListRequestDto courseListRequestDto, PageDto pageDto, Class<E> cl);
    
    public CourseListInfoDto getCourseDetail(Long orgId, Long classId);


    /**
     * keyword filters the courses and pageDto pages them; each entry carries an attendance rate.
     */
    List<CourseListInfoDto> getCourseListWithAttendanceRate(Long orgId, String keyword, PageDto pageDto);

    List<WeiKeListInfoDto> getWeikeList(Long orgId, WeikeRequestDto requestDto);
}
